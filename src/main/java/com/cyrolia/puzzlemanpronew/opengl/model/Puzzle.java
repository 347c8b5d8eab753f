/*
 * Holds one jigsaw game as a list of piece groups and drives it from touch events, per-frame
 * updates and GL drawing. startPuzzle must run first. It either generates a fresh grid of
 * single-piece groups with matching random edges and scattered positions, or rebuilds the groups
 * from the XML file that save writes under the app's jigsaws folder. Every method relies on the
 * order of grupsFiches: the last group is drawn on top, hit-tested first, and is the one dragged,
 * rotated and snapped, and merges remove other groups until one is left and finishPuzzle is
 * called. The flags moventse and rotant keep a drag and a double-tap rotation from overlapping.
 */
package com.cyrolia.puzzlemanpronew.opengl.model;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdrOwn;
import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;
import com.cyrolia.puzzlemanpronew.opengl.utils.Costats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Puzzle {

	/**
	 * moventse is set while the top group is dragged, from touchesBegan to touchesEnded; rotant is
	 * set while the top group plays its double-tap rotation. Either one stops a new touch from
	 * grabbing another group.
	 */
	private boolean moventse, rotant;
	/**
	 * Draw and hit-test order: index 0 is the bottom and the last element is the active, top-most
	 * group; null until the first startPuzzle.
	 */
	public Vector<GrupFiches> grupsFiches;
	private final ShortBuffer vertices;
	/**
	 * Pieces across and down; both stay 0 until startPuzzle runs, and save reads 0 as no game
	 * started.
	 */
	public int numeroFichesX = 0;
	public int numeroFichesY = 0;
	/**
	 * Header of the running puzzle; save uses its id for the file name and updates its completion
	 * and time fields.
	 */
	private PuzzleHdr actualpuzzleHdr;
	
	public Puzzle()
	{
		// 24 shorts of 2 bytes each, in a direct buffer with native byte order so GL can read it;
		// draw passes it to glVertexPointer as pairs of shorts.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(24 * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        vertices = byteBuf.asShortBuffer();
        short verticesData[] = {
        		  50,  50, -50,  50,  0, 0,
        		  50, -50,  50,  50,  0, 0,
        		 -50, -50,  50, -50,  0, 0,
        		 -50,  50, -50, -50,  0, 0
        		};
        vertices.put(verticesData);
        // flip resets the position to 0 and the limit to 24, so GL reads from the first value.
        vertices.flip();
	}
	
	/**
	 * Rebuilds grupsFiches from a saved file. Each grup start tag opens a new group, and each
	 * closing ficha tag adds a piece built from the values read since the previous one.
	 * fichaActual is reused, so a tag missing from one piece keeps the previous piece's value. Any
	 * exception, such as a ficha before the first grup where lastElement throws, stops parsing and
	 * is only logged, leaving the groups read so far.
	 */
	private void load(String nombre, Context con)
	{
		FileInputStream inputStream = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			inputStream = new FileInputStream(con.getFilesDir() + "/jigsaws/" + nombre);
			xpp.setInput(inputStream, null);
			int eventType = xpp.getEventType();
            Ficha fichaActual = new Ficha();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
              if(eventType == XmlPullParser.START_TAG)
              {
            	  String tagName = xpp.getName();
	              if(tagName.equalsIgnoreCase("grup"))
	              {
	            	  grupsFiches.addElement(new GrupFiches( ));
	              }
	              else if(tagName.equalsIgnoreCase("costats"))
	              {
	            	  String inner = xpp.nextText();
	            	  String[] temp = (inner.split(" "));
	            	  int i = 0;
	            	  // Ficha.save writes nord, est, sud, oest, the order Costats takes.
	            	  int nord = Integer.parseInt(temp[i++]);
	            	  int est = Integer.parseInt(temp[i++]);
	            	  int sud = Integer.parseInt(temp[i++]);
	            	  int oest = Integer.parseInt(temp[i++]);
	            	  fichaActual.costats = new Costats(nord, est, sud, oest);
	              }
	              else if(tagName.equalsIgnoreCase("coordenades"))
	              {
	            	  String inner = xpp.nextText();
	            	  String[] temp = (inner.split(" "));
	            	  fichaActual.coordenadaX = (short)Integer.parseInt(temp[0]);
	            	  fichaActual.coordenadaY = (short)Integer.parseInt(temp[1]);
	              }
	              else if(tagName.equalsIgnoreCase("rotacio"))
	              {
	            	  // Parsed as a float, then truncated to a short.
	            	  fichaActual.rotacio = (short)Float.parseFloat(xpp.nextText());
	              }
	              else if(tagName.equalsIgnoreCase("posicio"))
	              {
	            	  String inner = xpp.nextText();
	            	  String[] temp = (inner.split(" "));
	            	  fichaActual.posicioX = Float.parseFloat(temp[0]);
	            	  fichaActual.posicioY = Float.parseFloat(temp[1]);
	              }
              }
              else if(eventType == XmlPullParser.END_TAG)
              {
            	  String tagName = xpp.getName();
	              if(tagName.equalsIgnoreCase("ficha"))
	              {
		            	// A new Ficha is built so the added piece doesn't share the reused
		            	// fichaActual.
		            	Ficha ficha = new Ficha(fichaActual.posicioX, 
								fichaActual.posicioY, 
								fichaActual.costats,
								fichaActual.coordenadaX, 
								fichaActual.coordenadaY, 
								fichaActual.rotacio,
								this.numeroFichesX, this.numeroFichesY);
		            	grupsFiches.lastElement().addFicha(ficha);
	              }
              }
              eventType = xpp.next();
            }
		}
		catch(Exception ex)
		{
			Crashlytics.logException(ex);
		}
		finally
		{
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
			}
			catch(Exception ex)
			{
				Crashlytics.logException(ex);
			}
		}
	}

	/**
	 * Keeps merging after a first snap. It tests the top group against each other group in order,
	 * drops the first one encaixar accepts, and recurses until nothing matches or one group is
	 * left, which ends the puzzle. The loop stops at size()-1 so the top group is never tested
	 * against itself.
	 */
	private void moure2(int fichaSelection)
	{
		int unitatEncaixant = -1;
		for (int j = 0; j < this.grupsFiches.size()-1 && unitatEncaixant == -1; j++)
		{
			if (grupsFiches.lastElement().encaixar(grupsFiches.elementAt(j), fichaSelection))
				unitatEncaixant = j;
		}
		if (unitatEncaixant != -1)
		{
			grupsFiches.removeElementAt(unitatEncaixant);
			if(grupsFiches.size() != 1)
				moure2(fichaSelection);
			else
				InGameClass.getInstance().mainGame.finishPuzzle();
		}
	}
	
	/**
	 * Forwards to every group; startPuzzle calls it right after load.
	 */
	private void updatePrecision()
	{
		for(int i = 0; i < this.grupsFiches.size(); i++)
			grupsFiches.elementAt(i).updatePrecision();
	}
	
	/**
	 * Starts rotating the top-most group under (x, y). Returns true while a rotation is already
	 * running, so the tap is consumed. Returns false when nothing is hit or, with checkEncaixats,
	 * when the hit group is in place.
	 */
	public boolean doubleTap(float x, float y, int fichaSelection, boolean checkEncaixats)
	{
		if(rotant == true)
			return true;
		int unitat = -1;
		// Searched from the end because the last group is drawn on top.
		for (int i = this.grupsFiches.size()-1; unitat == -1 && i >= 0; i--)
		{
			if (grupsFiches.elementAt(i).over(x, y, fichaSelection))
			{
				if (checkEncaixats && grupsFiches.elementAt(i).inPlace())
					return false;
				
				unitat = i;
			}
		}
		if (unitat != -1)
		{
			GrupFiches grupTemp = grupsFiches.elementAt(unitat);
			// Appending doesn't shift index unitat, so removeElementAt drops the old slot and
			// leaves the group last.
			grupsFiches.addElement(grupTemp);
			grupsFiches.removeElementAt(unitat);				
			grupsFiches.elementAt(grupsFiches.size()-1).iniciarRotacio();
			// moure then advances the rotation on each call until rotar returns false.
			rotant = true;
			return true;
		}
		return false;
	}
	
	public void draw(int fichaSelection, TextureManager textureManager, long gameTime, CGRect rectCentre)
	{
		if(grupsFiches == null || grupsFiches.size() == 0)
		{
			Crashlytics.log("Puzzle draw with 0 grups");
			return;
		}
		GLES10.glLoadIdentity();
		// Unit 0 carries the puzzle image and unit 1 the pieces texture, both enabled for the
		// groups' draw calls.
		textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		textureManager.bindTexture(InGameClass.getInstance().texturePuzzle.idTexture);
		
		textureManager.setActiveTexture(GLES10.GL_TEXTURE1);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		textureManager.bindTexture(InGameClass.getInstance().texturePieces.idTexture);
		GLES11.glVertexPointer(2, GLES11.GL_SHORT, 0, vertices);
		
		int i = 0;
		// A selected top group gets a translucent shadow drawn between the other groups and
		// itself. Unit 0 texturing is turned off first so the plain color shows. Its draw index is
		// size() rather than its position.
		if (this.grupsFiches.lastElement().seleccionat)
		{
			while (i < this.grupsFiches.size() - 1)
			{
				this.grupsFiches.elementAt(i).draw(i, fichaSelection, textureManager, gameTime, rectCentre);
				i++;
			}
			textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);//abans de treballar amb color
			textureManager.setActiveTexture(GLES10.GL_TEXTURE1);
			textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);//abans de treballar amb color
			// Black at 30% alpha for the shadow, reset to opaque white before drawing textured
			// pieces.
			GLES10.glColor4f(0, 0, 0, 0.3f);
			this.grupsFiches.lastElement().drawSombras(textureManager);
			GLES10.glColor4f(1, 1, 1, 1);
			textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			textureManager.setActiveTexture(GLES10.GL_TEXTURE1);
			this.grupsFiches.lastElement().draw(this.grupsFiches.size(), fichaSelection, textureManager, gameTime, rectCentre);
		}
		else
		{
			GLES10.glColor4f(1, 1, 1, 1);
			while (i < this.grupsFiches.size())
			{
				this.grupsFiches.elementAt(i).draw(i, fichaSelection, textureManager, gameTime, rectCentre);
				i++;
			}
		}
		// On return, unit 0 texturing is off and unit 1 is enabled and client-active.
		textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        textureManager.setActiveTexture(GLES10.GL_TEXTURE1);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
	}

	/**
	 * Forwards the end of the opening animation to every group.
	 */
	public void finishAnimacioInicial(long gameTime)
	{
		for(int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).finishAnimacioInicial(gameTime);
	}
	
	/**
	 * Advances a double-tap rotation and does nothing unless rotant. When rotar reports the
	 * rotation is over, the top group tries to merge with another group and then continues through
	 * moure2. With a merge and encaixarLliure, or with no merge and a successful encaixarPosicio,
	 * the group moves to index 0, the bottom of draw and hit order.
	 */
	public void moure(int fichaSelection, boolean encaixarLliure, CGRect rectCentre) 
	{
		if (rotant)
		{
			rotant = grupsFiches.elementAt(grupsFiches.size()-1).rotar(rectCentre);
			if (!rotant)
			{
				int unitatEncaixant = -1;
				for (int j = 0; j < this.grupsFiches.size()-1 && unitatEncaixant == -1; j++)
				{
					if (grupsFiches.elementAt(grupsFiches.size()-1).encaixar(grupsFiches.elementAt(j), fichaSelection))
						unitatEncaixant = j;
				}
				if (unitatEncaixant != -1)
				{
					grupsFiches.removeElementAt(unitatEncaixant);
					if (grupsFiches.size() == 1)
						InGameClass.getInstance().mainGame.finishPuzzle();
					else
					{
						moure2(fichaSelection);
						if(encaixarLliure)
						{
							// Inserting the same object at 0 shifts the end copy by one, so
							// removing index size()-1 drops that copy and leaves the group at the
							// bottom.
							grupsFiches.insertElementAt(grupsFiches.lastElement(), 0);
							grupsFiches.removeElementAt(grupsFiches.size()-1);	
						}
					}
				}
				else
				{
					if(grupsFiches.lastElement().encaixarPosicio(encaixarLliure))
					{
						grupsFiches.insertElementAt(grupsFiches.lastElement(), 0);
						grupsFiches.removeElementAt(grupsFiches.size()-1);	
					}
				}
			}
		}
	}
	
	/**
	 * Steps the opening animation of every group for gameTime.
	 */
	public void moureAnimacioInicial(long gameTime)
	{
		for(int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).moureAnimacioInicial(gameTime);
	}
	
	/**
	 * Asks every group to solve itself.
	 */
	public void resoldre() 
	{
		for(int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).resoldre();
	}
	
	/**
	 * Writes every group into the jigsaws XML file that startPuzzle reloads, then updates the
	 * header's current completion and time. Nothing happens before a game starts or while
	 * mainGame.time is below 3000. A write error is only logged, and the header is still updated.
	 */
	public void save(Context con)
	{
		if(this.numeroFichesX == 0)//no hem començat cap partida
			return;
		if(InGameClass.getInstance().mainGame.time < 3000) // 3 segons
			return;
		String textFile = "<puzzle>\n";
		StringBuffer temp = new StringBuffer();
		for(int i = 0; i < grupsFiches.size(); i++)
			grupsFiches.elementAt(i).save(temp);
		temp.append("</puzzle>\n");
		textFile += temp.toString();
		//save to file
		String dirJigsaws = con.getFilesDir().getAbsolutePath();
		File destFile = new File(dirJigsaws + "/jigsaws/" + actualpuzzleHdr.idPuzzle + ".xml");
		// Same path that startPuzzle checks and load reads.
		try (FileOutputStream writer = new FileOutputStream(destFile))
		{
			writer.write(textFile.getBytes());
		}
		catch(Exception ex)
		{
			Crashlytics.logException(ex);
		}
		//end save to file
		float tempsActual = InGameClass.getInstance().mainGame.time;
		// Completion counts merges: N pieces start as N groups and end as 1. With 4x6 = 24 pieces
		// and 12 groups, (24 - 12) * 100 / 23 = 52.17, stored as 52. One group gives 100.
		float completatActualFloat = (numeroFichesX * numeroFichesY - this.grupsFiches.size()) * 100f / (numeroFichesX * numeroFichesY - 1f);
		actualpuzzleHdr.completatActual = (int)completatActualFloat;
		actualpuzzleHdr.tempsActual = (int)tempsActual;
		if(actualpuzzleHdr.completatActual == 100)//han tancat despres de guanyar?
		{
			// -1 marks a best time not yet recorded.
			if(actualpuzzleHdr.millorTemps > tempsActual || actualpuzzleHdr.millorTemps == -1)//hem superat el temps?
				actualpuzzleHdr.millorTemps = (int)tempsActual;
			actualpuzzleHdr.millorCompletat = 100;//he posat o s'ha quedat a 100 el millor completat
		}
		else
		{
			actualpuzzleHdr.completatActual = (int)completatActualFloat;
			actualpuzzleHdr.tempsActual = (int)tempsActual;
		}
		// Clears the buffer once its text has been copied into textFile.
		temp.delete(0, temp.length());
	}

	/**
	 * Sets up a game for the selected header. It destroys and clears the previous groups, derives
	 * the grid from difficulty, and then either generates a new layout, when no file exists or a
	 * restart is requested, or loads the saved one.
	 */
	public void startPuzzle(Context con) 
	{
		PuzzleHdr puzzSel = GameClass.getInstance().llistaPuzzles.selectedPuzzle;
		actualpuzzleHdr = puzzSel;
		moventse = false;
		rotant = false;
		//destroem puzzle anterior si existeix
		if(grupsFiches != null)
		{
			for(int i = 0; i < grupsFiches.size(); i++)
				grupsFiches.elementAt(i).destroy();
			grupsFiches.removeAllElements();
		}
		else
			grupsFiches = new Vector<GrupFiches>(); 
		// Built-in puzzles use selectedDificulty + 1. A header whose class is exactly PuzzleHdrOwn
		// uses its dificultat + 2 instead, and the getClass check doesn't match subclasses.
		int grupsX = GameClass.getInstance().llistaPuzzles.selectedDificulty + 1;
		int grupsY = GameClass.getInstance().llistaPuzzles.selectedDificulty + 1;
		if(puzzSel.getClass().equals(PuzzleHdrOwn.class))
		{
			PuzzleHdrOwn puzzleHdrOwn = (PuzzleHdrOwn)puzzSel;
			grupsX = puzzleHdrOwn.dificultat + 2;
			grupsY = puzzleHdrOwn.dificultat + 2;
		}
		//definim les files del puzzle segons la dificultat
		//amb 1:2x3 , amb 2:4x6, amb 3:6x9, amb 4:8x12
		int fitxesX, fitxesY;
		fitxesX = numeroFichesX = grupsX * 2;
		fitxesY = numeroFichesY = grupsY * 3;
		//carreguem el fitxer o no i el despleguem
		File jigsawFile = new File(con.getFilesDir() + "/jigsaws/" + puzzSel.idPuzzle + ".xml");
		InGameClass.getInstance().mainGame.puzzleResolt = false;//no hem resolt el puzzle
		if(!jigsawFile.exists() || GameClass.getInstance().llistaPuzzles.restart)
		{
			float tamanyYReal, tamanyXReal;
			// The piece count along one axis fixes that axis's real size, and the other axis is
			// scaled by GAME_WIDTH / GAME_HEIGHT to keep the screen's proportions.
			if(InGameClass.getInstance().mainGame.proporcioIphoneOMenor)
			{
				tamanyYReal = Constants.TAMANY_INTERIOR * fitxesY;
				tamanyXReal = tamanyYReal / Constants.GAME_HEIGHT * Constants.GAME_WIDTH;
			}
			else
			{
				tamanyXReal = Constants.TAMANY_INTERIOR * fitxesX;
				tamanyYReal = tamanyXReal / Constants.GAME_WIDTH * Constants.GAME_HEIGHT;
			}
			// Pieces are scattered over areaVisible, which starts 30% of the board size before the
			// origin on each axis and spans SIZE_MULT_1 times it; areaPuzzle is the board itself.
			CGRect areaVisible = new CGRect(-tamanyXReal * 0.3f, -tamanyYReal * 0.3f, tamanyXReal * Constants.SIZE_MULT_1, tamanyYReal * Constants.SIZE_MULT_1);
			CGRect areaPuzzle = new CGRect(0, 0, tamanyXReal, tamanyYReal);

			Crashlytics.log("Puzzle_startPuzzle");
			Crashlytics.log("tamanyXReal="+tamanyXReal);
			Crashlytics.log("tamanyYReal="+tamanyYReal);
			Crashlytics.log("areaVisibleMax="+areaVisible.originX+","+areaVisible.originY+","+areaVisible.sizeX+","+areaVisible.sizeY);
			
			// Pieces are created row by row, each in its own group, so cell (x, y) is at index
			// fitxesX * y + x; the neighbour lookups rely on this.
			for(int y = 0; y < fitxesY; y++)
			{
				for(int x = 0; x < fitxesX; x++)
				{
					GrupFiches grupActual = new GrupFiches();
					Costats costats = new Costats(0,0,0,0);
					// The west side mirrors the left neighbour's east side. Codes pair as 1/2, 3/4
					// up to 13/14, so odd n becomes n + 1 and even n becomes n - 1; 0, the flat
					// border, stays 0.
					if(x > 0)
					{
						Ficha fichaSup = grupsFiches.elementAt(fitxesX * y + x - 1).fiches.elementAt(0);
						if(fichaSup.costats.est == 1)
							costats.oest = 2;
						else if(fichaSup.costats.est == 2)
							costats.oest = 1;
						else if(fichaSup.costats.est == 3)
							costats.oest = 4;
						else if(fichaSup.costats.est == 4)
							costats.oest = 3;
						else if(fichaSup.costats.est == 5)
							costats.oest = 6;
						else if(fichaSup.costats.est == 6)
							costats.oest = 5;
						else if(fichaSup.costats.est == 7)
							costats.oest = 8;
						else if(fichaSup.costats.est == 8)
							costats.oest = 7;
						else if(fichaSup.costats.est == 9)
							costats.oest = 10;
						else if(fichaSup.costats.est == 10)
							costats.oest = 9;
						else if(fichaSup.costats.est == 11)
							costats.oest = 12;
						else if(fichaSup.costats.est == 12)
							costats.oest = 11;
						else if(fichaSup.costats.est == 13)
							costats.oest = 14;
						else if(fichaSup.costats.est == 14)
							costats.oest = 13;
					}
					// Same pairing for the north side against the upper neighbour's south side.
					if(y > 0)
					{
						Ficha fichaSup = grupsFiches.elementAt(fitxesX * (y - 1) + x).fiches.elementAt(0);
						if(fichaSup.costats.sud == 1)
							costats.nord = 2;
						else if(fichaSup.costats.sud == 2)
							costats.nord = 1;
						else if(fichaSup.costats.sud == 3)
							costats.nord = 4;
						else if(fichaSup.costats.sud == 4)
							costats.nord = 3;
						else if(fichaSup.costats.sud == 5)
							costats.nord = 6;
						else if(fichaSup.costats.sud == 6)
							costats.nord = 5;
						else if(fichaSup.costats.sud == 7)
							costats.nord = 8;
						else if(fichaSup.costats.sud == 8)
							costats.nord = 7;
						else if(fichaSup.costats.sud == 9)
							costats.nord = 10;
						else if(fichaSup.costats.sud == 10)
							costats.nord = 9;
						else if(fichaSup.costats.sud == 11)
							costats.nord = 12;
						else if(fichaSup.costats.sud == 12)
							costats.nord = 11;
						else if(fichaSup.costats.sud == 13)
							costats.nord = 14;
						else if(fichaSup.costats.sud == 14)
							costats.nord = 13;
					}
					// Inner east and south sides get a random code: random*1000 % 14 lies in [0,
					// 14), so after + 1 and the cast it is 1 to 14. The last column and row keep 0
					// on those sides.
					if(x < fitxesX - 1)
						costats.est = (short)((Math.random()*1000 % 14) + 1);
					if(y < fitxesY - 1)
						costats.sud = (short)((Math.random()*1000 % 14) + 1);
					//faig el puzzle visiblement inferior a la página i les fitxes no poden anar-hi
					int rnd1 = (int)(Math.random()*10000);
					int rnd2 = (int)(Math.random()*10000);
					// The try repeats the modulo below so that a zero divisor logs its operands.
					// Its results are unused, and the same expression runs again right after.
					try
					{
						// logs the values if the divider is zero
						int restX = rnd1 % (int)(areaVisible.sizeX - Constants.TAMANY_FICHA);
						int restY = rnd2 % (int)(areaVisible.sizeY - Constants.TAMANY_FICHA);
					}
					catch(Exception ex)
					{
						Crashlytics.log("Rnd1 ="+rnd1);
						Crashlytics.log("Rnd2 ="+rnd2);
						Crashlytics.log("divider ="+(areaVisible.sizeX - Constants.TAMANY_FICHA));
						Crashlytics.logException(ex);
					}
					// Position = area origin + TAMANY_FICHA2 + a random value below the area size
					// minus TAMANY_FICHA.
					float posX = areaVisible.originX + Constants.TAMANY_FICHA2 + rnd1 % (int)(areaVisible.sizeX - Constants.TAMANY_FICHA);
					float posY = areaVisible.originY + Constants.TAMANY_FICHA2 + rnd2 % (int)(areaVisible.sizeY - Constants.TAMANY_FICHA);
					// tocaPover is true when the point lies on the board, edges included.
					boolean tocaPover = posX >= areaPuzzle.originX;
					if(posX > areaPuzzle.originX + areaPuzzle.sizeX)
						tocaPover = false;
					if(posY < areaPuzzle.originY)
						tocaPover = false;
					if(posY > areaPuzzle.originY + areaPuzzle.sizeY)
						tocaPover = false;

					// Redraws until the piece is off the board and outside the corner of
					// areaVisible that lies within its first sixth of width and beyond 90% of its
					// height.
					while(posX < areaVisible.originX + areaVisible.sizeX / 6.0 && posY > areaVisible.originY + areaVisible.sizeY * 0.9 || tocaPover)
					{
						posX = areaVisible.originX + Constants.TAMANY_FICHA2 + ((int)(Math.random()*10000)) % (int)(areaVisible.sizeX - Constants.TAMANY_FICHA);
						posY = areaVisible.originY + Constants.TAMANY_FICHA2 + ((int)(Math.random()*10000)) % (int)(areaVisible.sizeY - Constants.TAMANY_FICHA);

						tocaPover = posX >= areaPuzzle.originX;
						if(posX > areaPuzzle.originX + areaPuzzle.sizeX)
							tocaPover = false;
						if(posY < areaPuzzle.originY)
							tocaPover = false;
						if(posY > areaPuzzle.originY + areaPuzzle.sizeY)
							tocaPover = false;
					}
					// Gives 0, 90 or 180 degrees.
					float rotacio = ((int)(Math.random()*1000) % 3) * 90;
					Ficha fitxaActual = new Ficha(posX, posY, costats, x, y, rotacio, fitxesX, fitxesY);
					grupActual.addFicha(fitxaActual);
					grupsFiches.addElement(grupActual);
				}
			}
		}
		else//carreguem puzzle enrevés d'on estas
		{
			load(puzzSel.idPuzzle + ".xml", con);
			// Every loaded group has its precision updated. A file holding a single group is then
			// treated as already solved.
			this.updatePrecision();
			//si només queda 1 peça, considerarem que és el resolt original
			if(grupsFiches.size() == 1)
				InGameClass.getInstance().mainGame.puzzleResolt = true;//He carregat el puzzle resolt
		}
	}
	
	/**
	 * Picks up the top-most group under (x, y) for dragging. Returns 0 while a rotation or drag is
	 * in progress, and 1 when a group is picked and moved to the end of grupsFiches. Returns 2
	 * when nothing is hit or, with checkEncaixats, the hit group is in place.
	 */
	public int touchesBegan(float x, float y, int fichaSelection, boolean checkEncaixats) 
	{
		if (rotant == false && moventse == false)
		{
			int unitat = -1;
				for (int i = this.grupsFiches.size()-1; unitat == -1 && i >= 0; i--)
				{
					if (grupsFiches.elementAt(i).over(x, y, fichaSelection))
					{
						if (checkEncaixats && grupsFiches.elementAt(i).inPlace())
							return 2;

						unitat = i;
					}
				}
				if (unitat != -1)
				{
					GrupFiches grupTemp = grupsFiches.elementAt(unitat);
					grupsFiches.addElement(grupTemp);
					grupsFiches.removeElementAt(unitat);
					moventse = true;
					return 1;
				}
				else
					return 2;
		}
		return 0;
	}
	
	/**
	 * Drops the dragged group and tries to merge it with another one, recursing while merges
	 * succeed. moventse stays set during the recursion so each level retries, and it is cleared
	 * afterwards. Without a merge, moureAlCentre moves the group. With encaixarLliures, a
	 * successful encaixarPosicio also counts. Returns whether anything snapped.
	 */
	public boolean touchesEnded(boolean encaixarLliures, int fichaSelection, boolean encaixarLliures2, CGRect rectCentre) 
	{
		boolean encaix = false;
		boolean pulltemp = false;
		if(moventse == true)
		{
			pulltemp = true;	
			grupsFiches.elementAt(grupsFiches.size()-1).deseleccionar();
			//encaisso la última fitxa
			int unitatEncaixant = -1;
			for (int j = 0; j < this.grupsFiches.size()-1 && unitatEncaixant == -1; j++)
			{
				if (grupsFiches.elementAt(grupsFiches.size()-1).encaixar(grupsFiches.elementAt(j), fichaSelection))
					unitatEncaixant = j;
			}
			if (unitatEncaixant != -1)
			{
				grupsFiches.removeElementAt(unitatEncaixant);
				if (grupsFiches.size() == 1)
				{
					InGameClass.getInstance().mainGame.finishPuzzle();
					encaix = true;
				}
				else
				{
					touchesEnded(encaixarLliures, fichaSelection, encaixarLliures2, rectCentre);
					encaix = true;
				}
			}
			else
			{
				grupsFiches.lastElement().moureAlCentre(rectCentre);
				encaix = false;
			}
			// Runs at every recursion level, even after finishPuzzle.
			if(encaixarLliures && grupsFiches.lastElement().encaixarPosicio(encaixarLliures2))
				encaix = true;
		}
		if(pulltemp)
			moventse = false;
		return encaix;
	}
	
	/**
	 * Follows the finger with the top group only during a drag and never during a rotation.
	 */
	public void touchesMoved(float x, float y) 
	{
		if (rotant == false )
		{
			if(moventse)
			{
				grupsFiches.lastElement().moure(x, y);
				moventse = true;
			}
		}
	}
}
