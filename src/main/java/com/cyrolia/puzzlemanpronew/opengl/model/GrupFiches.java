/*
 * Holds a set of puzzle pieces that move, rotate, draw, save and snap together as one unit, mostly
 * by looping over the shared fiches vector and forwarding each call to the matching Ficha method.
 * encaixar merges another group into this one when any pair of their pieces snaps. It shifts this
 * group by the offset reported in the shared Encaixador, copies the rotation centre onto the
 * incoming pieces, and empties the other group. Several methods build a bounding box from piece
 * positions and use it to bring a group that lies wholly outside the puzzle rectangle back into
 * the scene.
 */
package com.cyrolia.puzzlemanpronew.opengl.model;

import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;
import com.cyrolia.puzzlemanpronew.opengl.utils.Encaixador;

import java.util.Vector;

class GrupFiches {
	/**
	 * Pieces of the group; encaixar appends another group's pieces here, and inPlace and rotar
	 * read firstElement, so an emptied group throws NoSuchElementException there.
	 */
	final Vector<Ficha> fiches   = new Vector<Ficha>();
	/**
	 * Shared snap-result object: cleared before each search, then read for its encaixa flag and
	 * offsetX/offsetY after every Ficha.encaixa call.
	 */
	private final Encaixador encaixa   = Encaixador.getInstance();
	/**
	 * Set by moure and cleared by deseleccionar; only a selected group draws shadows.
	 */
	boolean seleccionat;

	GrupFiches() {
	}

	void addFicha(Ficha ficha) {
		fiches.addElement(ficha);
	}

	void deseleccionar() {
		seleccionat = false;
	}

	void destroy() {
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).destroy();
		}
	}


	/**
	 * With tipus 0 every piece is drawn; with tipus 1 the whole group is drawn only if some piece
	 * has a nonzero tipusFicha; any other tipus draws nothing.
	 */
	public void draw(int fase, int tipus, TextureManager textureManager, long tempsFrame, CGRect puzzleRect) {
		 if (tipus == 0) {
			for (int i = 0; i < fiches.size(); i++) {
				fiches.elementAt(i).draw(fase, textureManager, tempsFrame, puzzleRect);
			}
		} else if (tipus == 1) {
			 // es dibuixa el grup sencer si conté alguna fitxa de tipus diferent de 0
			 for (int i = 0; i< fiches.size(); i++) {
				 if (fiches.elementAt(i).tipusFicha != 0) {
					 for (int j = 0; j < fiches.size(); j++) {
						 fiches.elementAt(j).draw(fase, textureManager, tempsFrame, puzzleRect);
					 }
					 // Stops the outer scan so the group is drawn at most once even when several
					 // pieces qualify.
					 break;
				 }
			 }
		}
	}

	void drawSombras(TextureManager textures) {
		if (seleccionat) {
			for (int i = 0; i < fiches.size(); i++) {
				fiches.elementAt(i).drawSombra(textures);
			}
		}
	}

	/**
	 * Returns true only when the groups were merged; with tipus 1 the moving group needs a piece
	 * of tipusFicha 1 or 2, and any tipus other than 0 or 1 never snaps.
	 */
	boolean encaixar(GrupFiches fichaMove, int tipus) {
		boolean encaixar = false;
		if (tipus == 0) {
			encaixar = true;
		} else if (tipus == 1) {
			for (int i = 0; i < fichaMove.fiches.size(); i++) {
				if (fichaMove.fiches.elementAt(i).tipusFicha == 1 || fichaMove.fiches.elementAt(i).tipusFicha == 2) {
					encaixar = true;
					break;
				}
			}
		}
		if (!encaixar) {
			return false;
				}
		encaixa.clear();
		boolean encaixado = false;
		// Tries every pair of pieces, one from each group, and stops at the first pair that
		// reports a snap.
		for (int j = 0; j < fiches.size() && !encaixado; j++) {
			for (int k = 0; k < fichaMove.fiches.size() && !encaixado; k++) {
				Ficha ficha = fiches.elementAt(j);
				ficha.encaixa(fichaMove.fiches.elementAt(k), encaixa);

				if (encaixa.encaixa) {
					encaixado = true;
				}
			}
		}
		if (!encaixado) {
			return false;
		}

			
			// movem les peces del grup al punt d'encaix
			for (int i = 0; i < fiches.size(); i++) {
				// The offset moves this group's pieces, not the moving group's.
				fiches.elementAt(i).posicioX += encaixa.offsetX;
				fiches.elementAt(i).posicioY += encaixa.offsetY;
			}
			
			for (int i = 0; i < fichaMove.fiches.size(); i++) {
				// Incoming pieces adopt the rotation centre of this group's first piece, so the
				// merged group turns about one point.
				fichaMove.fiches.elementAt(i).centreRotacioX = fiches.get(0).centreRotacioX;
				fichaMove.fiches.elementAt(i).centreRotacioY = fiches.get(0).centreRotacioY;
			}
			// unim les peces en un sol grup
			fiches.addAll(fichaMove.fiches);
			// The moving group is left empty, so callers must not treat it as a live group
			// afterwards.
			fichaMove.fiches.removeAllElements();
			for (int i = 0; i < fiches.size(); i++) {
				fiches.elementAt(i).encaixar();
			}
			return true;
		}

	boolean encaixarPosicio(boolean tocant) {
		boolean encaixado = false;
		for (int i = 0; i < fiches.size(); i++) {
			// Each iteration overwrites the result, so the return value reflects only the last
			// piece; an empty group returns false.
			encaixado = fiches.elementAt(i).encaixarPosicio(tocant);
		}
		return encaixado;
	}

	void finishAnimacioInicial(long tempsFrame) {
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).moureAnimacioInicial(tempsFrame);
		}
	}

	boolean inPlace() {
		// Placement is judged from the first piece alone.
		return fiches.firstElement().inPlace();
	}

	void iniciarRotacio() {
		// calculem els límits del grup
		float left = 10000.0F;
		float bottom = 10000.0F;
		float right = -10000.0F;
		float top = -10000.0F;
		
		for (int i = 0; i < fiches.size(); i++) {
			if (fiches.elementAt(i).posicioX < left) {
				left = fiches.elementAt(i).posicioX;
			}
			if (fiches.elementAt(i).posicioX > right) {
				right = fiches.elementAt(i).posicioX;
			}
			if (fiches.elementAt(i).posicioY < bottom) {
				bottom = fiches.elementAt(i).posicioY;
			}
			if (fiches.elementAt(i).posicioY > top) {
				top = fiches.elementAt(i).posicioY;
			}
		}
		// Midpoint of the box, for example pieces at x 2 and 6 give centreX 4.
		float centreX = left + (right - left) / 2.0F;
		float centreY = bottom + (top - bottom) / 2.0F;
		
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).iniciarRotacio(centreX, centreY);
		}
	}

	void moure(float offsetX, float offsetY) {
		seleccionat = true;
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).moure(offsetX, offsetY);
		}
	}

	void moureAlCentre(CGRect puzzleRect) {
		boolean algunaEnlPuzzle = false;
		for (int i = 0; i < fiches.size(); i++) {
			// Once true, the short-circuit skips further dins calls; the group is moved only when
			// no piece lies inside puzzleRect.
			if (algunaEnlPuzzle || fiches.elementAt(i).dins(puzzleRect)) {
				algunaEnlPuzzle = true;
			}
		}
		if (!algunaEnlPuzzle) {
			// calculem els límits del grup
			float left = 10000.0F;
			float bottom = 10000.0F;
			float right = -10000.0F;
			float top = -10000.0F;
			for (int i = 0; i < fiches.size(); i++) {
				Ficha ficha = fiches.elementAt(i);
				if (ficha.posicioX < left) {
					left = ficha.posicioX;
				}
				if (ficha.posicioX > right) {
					right = ficha.posicioX;
				}
				if (ficha.posicioY < bottom) {
					bottom = ficha.posicioY;
				}
				if (ficha.posicioY > top) {
					top = ficha.posicioY;
				}
			}
			for (int i = 0; i < fiches.size(); i++) {
				fiches.elementAt(i).moureDinsEscenari(left, right, bottom, top, puzzleRect);
			}
		}
	}

	void moureAnimacioInicial(long tempsFrame) {
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).moureAnimacioInicial(tempsFrame);
		}
	}

	public boolean over(float x, float y, int tipus) {
		boolean veure = false;
		if (tipus == 0) {
			veure = true;
		} else if (tipus == 1) {
			for (int i = 0; i< fiches.size(); i++) {
				if (fiches.elementAt(i).tipusFicha == 1 || fiches.elementAt(i).tipusFicha == 2) {
					veure = true;
					break;
				}
			}
		}
		if (!veure){
			return false;
		}
		boolean over = false;
		for (int i = 0; i < fiches.size(); i++) {
			if (fiches.elementAt(i).over(x, y)) {
				over = true;
			}
		}
		return over;
	}

	void resoldre() {
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).resoldre();
		}
	}

	boolean rotar(CGRect puzzleRect) {
		boolean moviment = false;
		for (int i = 0; i < fiches.size(); i++) {
			// As in encaixarPosicio, moviment keeps only the last piece's result; repositioning
			// happens once rotation reports no movement.
			moviment = fiches.elementAt(i).rotar();
		}
		if (!moviment) {
			boolean sortir = false;
			for (int i = 0; i < fiches.size(); i++) {
				if (sortir || fiches.elementAt(i).dins(puzzleRect)) {
					sortir = true;
				}
			}
			if (!sortir) {
				// calculem els límits del grup
				float left = 10000.0F;
				float bottom = 10000.0F;
				float right = -10000.0F;
				float top = -10000.0F;
				
				for (int i = 0; i < fiches.size(); i++) {
					Ficha ficha = fiches.elementAt(i);
					if (ficha.posicioX < left) {
						left = ficha.posicioX;
					}
					if (ficha.posicioX > right) {
						right = ficha.posicioX;
					}
					if (ficha.posicioY < bottom) {
						bottom = ficha.posicioY;
					}
					if (ficha.posicioY > top) {
						top = ficha.posicioY;
					}
				}
				for (int i = 0; i < fiches.size(); i++) {
					fiches.elementAt(i).moureDinsEscenari(left, right, bottom, top, puzzleRect);
				}
				sortir = false;
				for (int i = 0; i < fiches.size(); i++) {
					if (sortir || fiches.elementAt(i).dins(puzzleRect)) {
						sortir = true;
					}
				}
				// A second pass uses a zero-size box at the first piece's position instead of the
				// group's extent.
				left = fiches.firstElement().posicioX;
				right = fiches.firstElement().posicioX;
				bottom = fiches.firstElement().posicioY;
				top = fiches.firstElement().posicioY;
				for (int i = 0; i < fiches.size(); i++) {
					fiches.elementAt(i).moureDinsEscenari(left, right, bottom, top, puzzleRect);
				}
			}
		}
		return moviment;
	}

	public void save(StringBuffer sBuffer) {
		// Writes a tab-indented grup element and lets each piece append its own markup inside it.
		sBuffer.append("\t<grup>\n");
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).save(sBuffer);
		}
		sBuffer.append("\t</grup>\n");
	}

	void updatePrecision() {
		for (int i = 0; i < fiches.size(); i++) {
			fiches.elementAt(i).updatePrecision();
		}
	}
}
