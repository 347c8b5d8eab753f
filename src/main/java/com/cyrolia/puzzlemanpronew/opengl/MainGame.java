/*
 * Runs the in-game view of a tiled puzzle with OpenGL ES 1.0. A camera rectangle, areaVisible, is
 * kept in puzzle units and moved by the scroll, zoom and touch handlers, and draw() projects the
 * background, an optional faded preview, the pieces and two scroll bars through it. startPuzzle or
 * restartPuzzle must run before update, draw or any touch handler, because they fetch the shared
 * puzzle and call iniciarAreas to size every rectangle. The public time field is read against a
 * 3000 threshold: below it, update() plays an intro zoom and shuffle and all input is ignored.
 * Handlers raise two frame countdowns that draw() decrements, and update() reports through its
 * return value when both reach zero or the finish delay has passed.
 */
package com.cyrolia.puzzlemanpronew.opengl;

import android.content.Context;
import android.opengl.GLES10;

import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.opengl.model.Puzzle;
import com.cyrolia.puzzlemanpronew.opengl.objects.BarraOpcions;
import com.cyrolia.puzzlemanpronew.opengl.objects.Fondo;
import com.cyrolia.puzzlemanpronew.opengl.objects.Preview;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MainGame {
	
	/**
	 * Values for estat: update() sets INITIALSHOW and SHUFFLING, gesture ends set CAP, and a piece
	 * action sets MOVENTSE; update() only compares estat against SHUFFLING.
	 */
	private static final int GAME_STATE_INITIALSHOW = 0;
	private static final int GAME_STATE_SHUFFLING = 1;
	private static final int GAME_STATE_CAP = 2;
	private static final int GAME_STATE_MOVENTSE = 3;
	
	/**
	 * Set in init() to true when the screen's height/width ratio is at most 1.5.
	 */
	public boolean proporcioIphoneOMenor = true;

	/**
	 * areaVisible is the live camera passed to glOrthof and used to map touches. areaVisibleMax is
	 * the rest view it returns to, areaVisibleSaved holds the view during full preview,
	 * areaVisibleMaxOutside caps zoom-out size, and the two Retorn rectangles are the start and
	 * end of the snap-back animation.
	 */
	private CGRect areaVisible;
	private CGRect areaVisibleSaved;
	private CGRect areaVisibleMax;
	private CGRect areaVisibleMaxOutside;
	private CGRect areaVisibleIniciRetorn;
	private CGRect areaVisibleFinalRetorn;
	
	/**
	 * Scratch vertices for the horizontal and vertical scroll bars, four 2D points each, which are
	 * copied into direct buffers for glVertexPointer.
	 */
	private final float verticesX[] = new float[8];
	private final float verticesY[] = new float[8];
	private FloatBuffer vertexBufferScrollX;
	private FloatBuffer vertexBufferScrollY;
	
	/**
	 * 0 shows the pieces only, 1 also draws preview1 faded under them and passes true to the
	 * puzzle calls, and 2 shows preview2 alone and blocks piece input.
	 */
	private int estatPreview;
	private Preview preview1;
	private Preview preview2;
	
	private Puzzle puzzle;
	private Fondo fondo;
	private final BarraOpcions barraOpcions;
	
	public boolean puzzleResolt;
	
	private float tamanyXReal;
	private float tamanyYReal;
	private boolean shuffled;
	private boolean retornant;
	private int tempsRetorn;
	
	/**
	 * Frame countdowns: draw() decrements each one per frame and handlers raise them to request
	 * redraws. update() returns 1 only when both are 0, and the scroll bars are drawn only while
	 * timeRedrawEscenari is above 1.
	 */
	private int timeRedrawEscenari = 3;
	private int timeRedrawFiches = 3;
	
	/**
	 * -1 means no finish is pending; finishPuzzle stores the current time so update() can mark
	 * puzzleResolt once DURACIO_FINISH has passed.
	 */
	private long tempsResolt = -1;
	public long time = 0;
	
	/**
	 * Static pinch state shared across instances: the previous distance, the previous focus point,
	 * and a sensitivity fixed when each gesture starts.
	 */
	private static float lastScale;
	private static float lastX;
	private static float lastY;
	private static float mult = 1;
	
	/**
	 * Latest drag point in puzzle units, which update() forwards to the puzzle; -1 in both fields
	 * means no move is pending.
	 */
	private float movedPosX = -1;
	private float movedPosY = -1;
	
	private int estat = GAME_STATE_CAP;
	
	public MainGame(BarraOpcions barraOpcions) {
		
		this.barraOpcions = barraOpcions;
		
		init();
	}
	
	/**
	 * Draws scroll-bar indicators in screen space that show where areaVisible lies within
	 * areaVisibleMax. It is skipped during the intro and whenever the view is as wide as the max
	 * area.
	 */
	private void drawEscenari() {
		// Bar thickness scales with the screen, 4 units per 320 of width, so a 640-wide screen
		// gives 8.
		float difs = (4.0f*Constants.GAME_WIDTH/320.0f);
		if (time<3000) return;
		if (areaVisible.sizeX==areaVisibleMax.sizeX) return;
		// mulx is the visible fraction and offx its screen offset. For example, a view half the
		// max width starting a quarter of the way in gives a bar from GAME_WIDTH/4 spanning
		// GAME_WIDTH/2, inset by difs at each end.
		float mulx = areaVisible.sizeX/areaVisibleMax.sizeX;
		float offx = (areaVisible.originX-areaVisibleMax.originX)/areaVisibleMax.sizeX*Constants.GAME_WIDTH;
		float muly = areaVisible.sizeY/areaVisibleMax.sizeY;
		float offy = (areaVisible.originY-areaVisibleMax.originY)/areaVisibleMax.sizeY*Constants.GAME_HEIGHT;
		
		// Horizontal bar: a strip one difs thick placed half a difs in from the y = GAME_HEIGHT
		// edge.
		verticesX[0] = offx+difs;
		verticesX[1] = Constants.GAME_HEIGHT-1.5f*difs;
		verticesX[2] = offx+Constants.GAME_WIDTH*mulx-difs;
		verticesX[3] = Constants.GAME_HEIGHT-1.5f*difs;
		verticesX[4] = verticesX[0];
		verticesX[5] = Constants.GAME_HEIGHT-difs*0.5f;
		verticesX[6] = offx+Constants.GAME_WIDTH*mulx-difs;
		verticesX[7] = Constants.GAME_HEIGHT-difs*0.5f;
		vertexBufferScrollX.clear();
		vertexBufferScrollX.put(verticesX);
		vertexBufferScrollX.position(0);
		
		// Vertical bar: a strip from 0.5 to 1.5 difs in x, spanning the visible fraction in y.
		verticesY[0] = difs*0.5f;
		verticesY[1] = offy+difs;
		verticesY[2] = difs*1.5f;
		verticesY[3] = offy+difs;
		verticesY[4] = verticesY[0];
		verticesY[5] = offy+Constants.GAME_HEIGHT*muly-difs;
		verticesY[6] = difs*1.5f;
		verticesY[7] = offy+Constants.GAME_HEIGHT*muly-difs;
		vertexBufferScrollY.clear();
		vertexBufferScrollY.put(verticesY);
		vertexBufferScrollY.position(0);
		
		// The bar turns grey when the view's far y edge passes areaVisibleMax. Alpha fades with
		// the countdown: 20 after a scroll gives about 0.63, and 2 gives about 0.06.
		if (areaVisible.originY+areaVisible.sizeY>areaVisibleMax.originY+areaVisibleMax.sizeY) {
			GLES10.glColor4f(0.5f,0.5f,0.5f,timeRedrawEscenari*8/255.0f);
		}
		else {
			GLES10.glColor4f(0,0,0,timeRedrawEscenari*8/255.0f);
		}
		
		// Texturing is turned off for the flat quads; white colour and texturing are restored
		// afterwards so that later textured draws are not tinted.
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBufferScrollX);
    	GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    	
    	if (areaVisible.originX<areaVisibleMax.originX) {
    		GLES10.glColor4f(0.5f,0.5f,0.5f,timeRedrawEscenari*8/255.0f);
		}
		else {
			GLES10.glColor4f(0,0,0,timeRedrawEscenari*8/255.0f);
		}
    	GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBufferScrollY);
    	GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    	
    	GLES10.glColor4f(1,1,1,1);
    	GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
	
	/**
	 * Maps a screen x in 0..GAME_WIDTH to puzzle units. With originX -30, sizeX 160 and GAME_WIDTH
	 * 320, x = 160 gives -30 + 0.5*160 = 50.
	 */
	private float getRealPosX(float x) {
		float multiplicador = areaVisible.sizeX/Constants.GAME_WIDTH;
		return areaVisible.originX+multiplicador*x;
	}
	
	private float getRealPosY(float y) {
		float multiplicador = areaVisible.sizeY/Constants.GAME_HEIGHT;
		return areaVisible.originY+multiplicador*y;
	}
	
	/**
	 * Sizes the world to the screen's aspect ratio. By default it fits the board's height and
	 * centres it horizontally with offx; on screens taller than 3:2 it fits the width and centres
	 * vertically. For example, 3 by 4 tiles of size T on a 480x320 screen give tamanyYReal 4T,
	 * tamanyXReal 6T and offx 1.5T.
	 */
	private void iniciarAreas() {
		this.tamanyYReal = puzzle.numeroFichesY*Constants.TAMANY_INTERIOR;
		this.tamanyXReal = this.tamanyYReal/Constants.GAME_HEIGHT*Constants.GAME_WIDTH;
		float offx = (this.tamanyXReal-puzzle.numeroFichesX*Constants.TAMANY_INTERIOR)/2.0f;
		float offy = 0;
		
		if ((float)Constants.GAME_HEIGHT/Constants.GAME_WIDTH>1.5f) {
			this.tamanyXReal = puzzle.numeroFichesX*Constants.TAMANY_INTERIOR;
			this.tamanyYReal = this.tamanyXReal/Constants.GAME_WIDTH*Constants.GAME_HEIGHT;
			offy = (this.tamanyYReal-puzzle.numeroFichesY*Constants.TAMANY_INTERIOR)/2.0f;
			offx = 0;
		}
		
		// The camera, saved, max and return rectangles all start at the same rest view, offset by
		// 30% of the world size; MaxOutside is centred using SIZE_MULT_2.
		areaVisibleSaved.setValues(-this.tamanyXReal*0.3f,-this.tamanyYReal*0.3f,this.tamanyXReal*Constants.SIZE_MULT_1,this.tamanyYReal*Constants.SIZE_MULT_1);
		areaVisible.setValues(-this.tamanyXReal*0.3f,-this.tamanyYReal*0.3f,this.tamanyXReal*Constants.SIZE_MULT_1,this.tamanyYReal*Constants.SIZE_MULT_1);
		areaVisibleMax.setValues(-this.tamanyXReal*0.3f,-this.tamanyYReal*0.3f,this.tamanyXReal*Constants.SIZE_MULT_1,this.tamanyYReal*Constants.SIZE_MULT_1);
		areaVisibleMaxOutside.setValues(-tamanyXReal*((Constants.SIZE_MULT_2-1)/2),-this.tamanyYReal*((Constants.SIZE_MULT_2-1)/2),this.tamanyXReal*Constants.SIZE_MULT_2,this.tamanyYReal*Constants.SIZE_MULT_2);
		areaVisibleIniciRetorn.setValues(-tamanyXReal*0.3f,-this.tamanyYReal*0.3f,this.tamanyXReal*Constants.SIZE_MULT_1,this.tamanyYReal*Constants.SIZE_MULT_1);
		areaVisibleFinalRetorn.setValues(-tamanyXReal*0.3f,-this.tamanyYReal*0.3f,this.tamanyXReal*Constants.SIZE_MULT_1,this.tamanyYReal*Constants.SIZE_MULT_1);
		fondo.setRectangle(areaVisibleMax);
		
		// Starts every new puzzle with fresh redraw counters, no pending finish and a restarted
		// options bar.
		timeRedrawEscenari = 1;
		timeRedrawFiches = 1;
		tempsResolt = -1;
		barraOpcions.restart();
		
		estatPreview = GameClass.getInstance().preferences.preferedPreview;
		
		// preview1 covers exactly the board. preview2 is the largest rectangle with a 2:3
		// width-to-height ratio, centred in areaVisibleMax.
		preview1 = null;
		preview2 = null;
		preview1 = new Preview(new CGRect(offx,offy,puzzle.numeroFichesX*Constants.TAMANY_INTERIOR,puzzle.numeroFichesY*Constants.TAMANY_INTERIOR));
		if ((float)Constants.GAME_HEIGHT/Constants.GAME_WIDTH>1.5f) {
			float ofy = (areaVisibleMax.sizeY-areaVisibleMax.sizeX*1.5f)/2.0f;
			preview2 = new Preview(new CGRect(areaVisibleMax.originX,areaVisibleMax.originY+ofy,areaVisibleMax.sizeX,areaVisibleMax.sizeX*1.5f));
		}
		else if ((float)Constants.GAME_HEIGHT/Constants.GAME_WIDTH<1.5f) {
			float ofx = (areaVisibleMax.sizeX-areaVisibleMax.sizeY*0.6666667f)/2.0f;
			preview2 = new Preview(new CGRect(areaVisibleMax.originX+ofx,areaVisibleMax.originY,areaVisibleMax.sizeY*0.6666667f,areaVisibleMax.sizeY));
		}
		else {
			preview2 = new Preview(new CGRect(areaVisibleMax.originX,areaVisibleMax.originY,areaVisibleMax.sizeX,areaVisibleMax.sizeY));
		}
	
		// An already solved puzzle is shown solved, framed with no margin, which matches
		// finishPuzzle.
		if (puzzleResolt) {
			puzzle.resoldre();
			areaVisible.originX = 0;
			areaVisible.originY = 0;
			areaVisible.sizeX = this.tamanyXReal;
			areaVisible.sizeY = this.tamanyYReal;
		}
		
		Crashlytics.log("MainGame_areas: tamanyXReal="+tamanyXReal+" tamanyYReal="+tamanyYReal);
		
		Crashlytics.log("areaVisible: x="+areaVisible.originX+" y="+areaVisible.originY+" width="+areaVisible.sizeX+" height="+areaVisible.sizeY);
	}
	
	/**
	 * Creates the vertex buffers and empty rectangles that iniciarAreas fills in later. The vertex
	 * values set here are replaced on every drawEscenari call.
	 */
	private void init() {
		proporcioIphoneOMenor = ((float)Constants.GAME_HEIGHT/Constants.GAME_WIDTH<=1.5f);
		
		fondo = new Fondo(new CGRect());
		
		timeRedrawEscenari = 1;
		timeRedrawFiches = 2;
		
		verticesX[0] = 0;
		verticesX[1] = Constants.GAME_HEIGHT-6;
		verticesX[2] = Constants.GAME_WIDTH-10;
		verticesX[3] = Constants.GAME_HEIGHT-6;
		verticesX[4] = 0;
		verticesX[5] = Constants.GAME_HEIGHT-2;
		verticesX[6] = Constants.GAME_WIDTH-10;
		verticesX[7] = Constants.GAME_HEIGHT-2;
		// GL reads the vertex data from native memory, so the buffer is direct, native-ordered and
		// sized at 8 floats times 4 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(verticesX.length*4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBufferScrollX = vbb.asFloatBuffer();
		vertexBufferScrollX.put(verticesX);
		vertexBufferScrollX.position(0);
		
		verticesY[0] = 2;
		verticesY[1] = 0;
		verticesY[2] = 6;
		verticesY[3] = 0;
		verticesY[4] = 2;
		verticesY[5] = Constants.GAME_HEIGHT;
		verticesY[6] = 6;
		verticesY[7] = Constants.GAME_HEIGHT;
		ByteBuffer vbb2 = ByteBuffer.allocateDirect(verticesY.length*4);
		vbb2.order(ByteOrder.nativeOrder());
		vertexBufferScrollY = vbb2.asFloatBuffer();
		vertexBufferScrollY.put(verticesY);
		vertexBufferScrollY.position(0);
		
		estatPreview = 0;
		
		areaVisible = new CGRect();
		areaVisibleMax = new CGRect();
		areaVisibleMaxOutside = new CGRect();
		areaVisibleSaved = new CGRect();
		areaVisibleIniciRetorn = new CGRect();
		areaVisibleFinalRetorn = new CGRect();
	}
	
	/**
	 * Clamps the zoom size: no wider than MaxOutside, whose two sizes are both copied, and no
	 * narrower than 200 units, with the height rescaled by the screen aspect.
	 */
	private void reubicar() {
		if (areaVisible.sizeX>areaVisibleMaxOutside.sizeX) {
			areaVisible.sizeX = areaVisibleMaxOutside.sizeX;
			areaVisible.sizeY = areaVisibleMaxOutside.sizeY;
		}
		if (areaVisible.sizeX<200) {
			areaVisible.sizeX = 200;
			areaVisible.sizeY = areaVisible.sizeX*((float)Constants.GAME_HEIGHT/Constants.GAME_WIDTH);
		}
	}
	
	/**
	 * Keeps the origin within areaVisibleMax on each axis. If the view is larger than the max
	 * area, the second check runs last, so the far edges line up and the origin falls below the
	 * max origin.
	 */
	private void reubicarScroll() {
		if (areaVisible.originX<areaVisibleMax.originX) areaVisible.originX = areaVisibleMax.originX;
		if (areaVisible.originX+areaVisible.sizeX>areaVisibleMax.originX+areaVisibleMax.sizeX) {
			areaVisible.originX = areaVisibleMax.originX+areaVisibleMax.sizeX-areaVisible.sizeX;
		}
		if (areaVisible.originY<areaVisibleMax.originY) areaVisible.originY = areaVisibleMax.originY;
		if (areaVisible.originY+areaVisible.sizeY>areaVisibleMax.originY+areaVisibleMax.sizeY) {
			areaVisible.originY = areaVisibleMax.originY+areaVisibleMax.sizeY-areaVisible.sizeY;
		}
	}
	
	/**
	 * Ignored during the intro. When the puzzle accepts the mapped tap, at least 30 redraw frames
	 * are requested.
	 */
	public void doubleTap(float x, float y) {
		if (time<3000) return;
		
		boolean doTap = puzzle.doubleTap(this.getRealPosX(x),this.getRealPosY(y),barraOpcions.getFichaSelection(),estatPreview==1);
		
		if (doTap) {
			if (timeRedrawFiches<30) timeRedrawFiches = 30;
			estat = GAME_STATE_MOVENTSE;
		}
	}
	
	/**
	 * Returns early while the puzzle has no pieces or groups. Otherwise it draws the world through
	 * the camera projection, then switches to a screen projection for the scroll bars.
	 */
	public void draw(TextureManager texturesMan) {
		
		if (puzzle.numeroFichesX==0 || puzzle.grupsFiches.size()==0) return;
		
		// clear the color buffer
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);

		//start list of things that needs to be drawn
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glOrthof(areaVisible.originX, areaVisible.originX+areaVisible.sizeX, areaVisible.originY, areaVisible.originY+areaVisible.sizeY, -1, 1);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		// The background is drawn opaque, then blending is enabled for the translucent preview and
		// the pieces.
		if (estatPreview!=2) {
			GLES10.glDisable(GLES10.GL_BLEND);
			fondo.draw(texturesMan);
			GLES10.glEnable(GLES10.GL_BLEND);
			if (estatPreview==1) {
				GLES10.glColor4f(1, 1, 1, 0.25f);
				preview1.draw(texturesMan);
				GLES10.glColor4f(1, 1, 1, 1);
			}
			puzzle.draw(barraOpcions.getFichaSelection(),texturesMan,time,areaVisible);
		}
		else {
			GLES10.glOrthof(areaVisible.originX, areaVisible.originX+areaVisible.sizeX, areaVisible.originY, areaVisible.originY+areaVisible.sizeY, -1, 50);
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
			GLES10.glLoadIdentity();
			preview2.draw(texturesMan);
		}
		
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glOrthof(0, Constants.GAME_WIDTH, 0, Constants.GAME_HEIGHT, -1, 1);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		
		// The bars are drawn only while the counter is above 1, and both counters then tick down
		// once per frame.
		if (timeRedrawEscenari>1) drawEscenari();
		
		if (timeRedrawEscenari>0) timeRedrawEscenari--;
		if (timeRedrawFiches>0) timeRedrawFiches--;
	}
	
	/**
	 * Snaps the pieces to their solved layout, frames the world and records the finish time. From
	 * then until update() sets puzzleResolt, touchesBegan returns 2.
	 */
	public void finishPuzzle() {
		barraOpcions.restart();
		puzzle.resoldre();
		areaVisible.originX = 0;
		areaVisible.originY = 0;
		areaVisible.sizeY = tamanyYReal;
		areaVisible.sizeX = tamanyXReal;
		timeRedrawFiches = 10;
		tempsResolt = time;
	}
	
	public void onResume() {
		if (timeRedrawFiches<10) timeRedrawFiches = 10;
	}
	
	/**
	 * Unlike startPuzzle, it resets time to 0 and always clears shuffled, so the next update()
	 * replays the whole intro.
	 */
	public void restartPuzzle(Context context) {
		tempsResolt = -1;
		time = 0;
		puzzle = InGameClass.getInstance().puzzle;
		puzzle.startPuzzle(context);
		
		iniciarAreas();
		
		shuffled = false;
	}
	
	/**
	 * Converts a screen delta to world units at the current scale; 32 screen units with sizeX 640
	 * and GAME_WIDTH 320 move the view 64. The result is then clamped, so scrolling never leaves
	 * areaVisibleMax.
	 */
	public void scroll(float difx, float dify) {
		areaVisible.originX += difx*(areaVisible.sizeX/Constants.GAME_WIDTH);
		areaVisible.originY += dify*(areaVisible.sizeY/Constants.GAME_HEIGHT);
		timeRedrawEscenari = 20;
		
		reubicarScroll();
	}
	
	/**
	 * If the view lies outside areaVisibleMax in any way, its current state is recorded as the
	 * start of the snap-back that update() animates over the next frames.
	 */
	public void scrollEnd() {
		estat = GAME_STATE_CAP;
		tempsRetorn = 0;
		retornant = false;
		if (areaVisible.sizeX>areaVisibleMax.sizeX ||
				areaVisible.sizeY>areaVisibleMax.sizeY ||
				areaVisible.originX<areaVisibleMax.originX ||
				areaVisible.originY<areaVisibleMax.originY ||
				areaVisible.originX+areaVisible.sizeX>areaVisibleMax.originX+areaVisibleMax.sizeX ||
				areaVisible.originY+areaVisible.sizeY>areaVisibleMax.originY+areaVisibleMax.sizeY) {
			
			areaVisibleIniciRetorn.originX = areaVisible.originX;
			areaVisibleIniciRetorn.originY = areaVisible.originY;
			areaVisibleIniciRetorn.sizeX = areaVisible.sizeX;
			areaVisibleIniciRetorn.sizeY = areaVisible.sizeY;
			retornant = true;
		}
	}
	
	/**
	 * Entering mode 2 saves the view and shows the whole max area, and leaving mode 2 restores the
	 * saved view. Setting mode 2 while already in it overwrites the saved view with the max view.
	 */
	public void setEstatPreview(int num) {
		if (num==2) {
			areaVisibleSaved.originX = areaVisible.originX;
			areaVisibleSaved.originY = areaVisible.originY;
			areaVisibleSaved.sizeX = areaVisible.sizeX;
			areaVisibleSaved.sizeY = areaVisible.sizeY;
			areaVisible.originX = areaVisibleMax.originX;
			areaVisible.originY = areaVisibleMax.originY;
			areaVisible.sizeX = areaVisibleMax.sizeX;
			areaVisible.sizeY = areaVisibleMax.sizeY;
		}
		else if (estatPreview==2) {
			areaVisible.originX = areaVisibleSaved.originX;
			areaVisible.originY = areaVisibleSaved.originY;
			areaVisible.sizeX = areaVisibleSaved.sizeX;
			areaVisible.sizeY = areaVisibleSaved.sizeY;
		}
		
		estatPreview = num;
	}

	public void startPuzzle(Context context) {
		Crashlytics.log("MainGame_startPuzzle1");
		tempsResolt = -1;
		puzzle = InGameClass.getInstance().puzzle;
		puzzle.startPuzzle(context);
		
		iniciarAreas();
		
		// shuffled is true when the selected puzzle already has elapsed time, which skips
		// update()'s first-run setup.
		shuffled = GameClass.getInstance().llistaPuzzles.selectedPuzzle.tempsActual!=0;
		Crashlytics.log("MainGame_startPuzzle2");
	}
	
	/**
	 * Returns 0 when the puzzle takes the touch and 1 in full preview or when the puzzle reports 2
	 * while the view differs from areaVisibleMax. It returns 2 otherwise, which includes a pending
	 * finish, the intro, and nothing hit at the rest view.
	 */
	public int touchesBegan(float x, float y) {
		
		barraOpcions.touchesBegan();
		
		if (estatPreview==2) return 1;
		if (!puzzleResolt && tempsResolt!=-1) return 2;
		if (time<3000) return 2;
		
		int retorn = puzzle.touchesBegan(getRealPosX(x),getRealPosY(y),barraOpcions.getFichaSelection(),estatPreview==1);
		if (retorn==1) {
			if (timeRedrawFiches==0) timeRedrawFiches = 1;
			estat = GAME_STATE_MOVENTSE;
			return 0;
		}
		else if (retorn==2) {
			if (areaVisible.equals(areaVisibleMax)) return 2;
			return 1;
		}
		return 2;
	}
	
	/**
	 * Clears the pending drag. A true result from the puzzle requests 20 redraw frames, and
	 * otherwise 2.
	 */
	public void touchesEnded() {
		
		movedPosX = -1;
		movedPosY = -1;
		
		if (estatPreview==2) {
			if (timeRedrawFiches==0) timeRedrawFiches = 1;
			return;
		}
		
		if (puzzle.touchesEnded(estatPreview==1,barraOpcions.getFichaSelection(),estatPreview==1,areaVisibleMax)) {
			if (timeRedrawFiches<20) timeRedrawFiches = 20;
			estat = GAME_STATE_CAP;
			return;
		}

		if (timeRedrawFiches<2) timeRedrawFiches = 2;
		
		estat = GAME_STATE_CAP;
	}
	
	/**
	 * Only stores the point; update() applies it on the next frame.
	 */
	public void touchesMoved(float x, float y) {
		if (estatPreview==2) return;
		
		movedPosX = getRealPosX(x);
		movedPosY = getRealPosY(y);
		
		if (timeRedrawFiches<2) timeRedrawFiches = 2;
	}
	
	/**
	 * Order matters: the finish check comes first and returns 2, then the first-run intro setup,
	 * then one branch of intro, the switch out of the intro, or normal play. It returns 1 when
	 * nothing needs redrawing and 0 otherwise.
	 */
	public int update() {
		
		if (!puzzleResolt && tempsResolt!=-1 && time>tempsResolt+Constants.DURACIO_FINISH) {
			puzzleResolt = true;
			barraOpcions.disable();
			estatPreview = 0;
			timeRedrawFiches = 1;
			return 2;
		}
		
		if (!shuffled) {
			shuffled = true;
			estat = GAME_STATE_INITIALSHOW;
			barraOpcions.disable();
			timeRedrawFiches = 1;
		}
		
		if (time<3000) {
			if (time<Constants.DURACIO_MOSTRA) {
				estatPreview = 1;
			}
			else {
				puzzle.moureAnimacioInicial(time);
			}
			estat = GAME_STATE_SHUFFLING;
			// (1 - sin(pi*t + pi/2))/2 equals (1 - cos(pi*t))/2, an ease from 0 to 1, which is
			// scaled again by t. At time 1500 the factor is 0.5*0.5 = 0.25, giving originX
			// -0.075*tamanyXReal and sizeX 1.15*tamanyXReal; at 3000 these become -0.3 and 1.6.
			float multiplicador = (float)((1-Math.sin((time/3000.0f)*Math.PI+Math.PI/2.0f))/2.0f);
			areaVisible.originX = -tamanyXReal*0.3f*multiplicador*time/3000.0f;
			areaVisible.originY = -tamanyYReal*0.3f*multiplicador*time/3000.0f;
			areaVisible.sizeX = tamanyXReal+tamanyXReal*0.6f*multiplicador*time/3000.0f;
			areaVisible.sizeY = tamanyYReal+tamanyYReal*0.6f*multiplicador*time/3000.0f;
			timeRedrawFiches = 1;
		}
		else if (estat==GAME_STATE_SHUFFLING) {
			areaVisible.originX = areaVisibleMax.originX;
			areaVisible.originY = areaVisibleMax.originY;
			areaVisible.sizeX = areaVisibleMax.sizeX;
			areaVisible.sizeY = areaVisibleMax.sizeY;
			estatPreview = GameClass.getInstance().preferences.preferedPreview;
			barraOpcions.enable();
			estat = GAME_STATE_CAP;
			puzzle.finishAnimacioInicial(time);
			timeRedrawFiches = 1;
		}
		else {
			puzzle.moure(barraOpcions.getFichaSelection(),estatPreview==1,areaVisibleMax);
			if (movedPosX!=-1 || movedPosY!=-1) puzzle.touchesMoved(movedPosX, movedPosY);
			
			if (retornant) {
				// Snap-back over tempsRetorn steps: step 0 computes the target, steps 1 to 9 ease
				// toward it, step 10 lands on it exactly, and step 11 stops. At step 5 the factor
				// is (1 - cos(pi/2))/2 = 0.5, which is halfway.
				if (tempsRetorn<11) {
					float multiplicador = (float)((1-Math.sin((tempsRetorn/10.0f)*Math.PI+Math.PI/2.0f))/2.0f);
					if (tempsRetorn==0) {
						areaVisibleFinalRetorn.originX = areaVisible.originX;
						areaVisibleFinalRetorn.originY = areaVisible.originY;
						areaVisibleFinalRetorn.sizeX = areaVisible.sizeX;
						areaVisibleFinalRetorn.sizeY = areaVisible.sizeY;
						// Each axis of the target size is clamped separately. The origin moves
						// only on the sides where the start view overflowed, and far-edge
						// alignment uses the clamped target size.
						if (areaVisible.sizeX>areaVisibleMax.sizeX) areaVisibleFinalRetorn.sizeX = areaVisibleMax.sizeX;
						if (areaVisible.sizeY>areaVisibleMax.sizeY) areaVisibleFinalRetorn.sizeY = areaVisibleMax.sizeY;
						if (areaVisibleIniciRetorn.originX<areaVisibleMax.originX) areaVisibleFinalRetorn.originX = areaVisibleMax.originX;
						if (areaVisibleIniciRetorn.originY<areaVisibleMax.originY) areaVisibleFinalRetorn.originY = areaVisibleMax.originY;
						if (areaVisibleIniciRetorn.originX+areaVisibleIniciRetorn.sizeX>areaVisibleMax.originX+areaVisibleMax.sizeX) {
							areaVisibleFinalRetorn.originX = areaVisibleMax.originX+areaVisibleMax.sizeX-areaVisibleFinalRetorn.sizeX;
						}
						if (areaVisibleIniciRetorn.originY+areaVisibleIniciRetorn.sizeY>areaVisibleMax.originY+areaVisibleMax.sizeY) {
							areaVisibleFinalRetorn.originY = areaVisibleMax.originY+areaVisibleMax.sizeY-areaVisibleFinalRetorn.sizeY;
						}
					}
					else if (tempsRetorn==10) {
						areaVisible.sizeX = areaVisibleFinalRetorn.sizeX;
						areaVisible.sizeY = areaVisibleFinalRetorn.sizeY;
						areaVisible.originX = areaVisibleFinalRetorn.originX;
						areaVisible.originY = areaVisibleFinalRetorn.originY;
					}
					else {
						areaVisible.sizeX = areaVisibleIniciRetorn.sizeX+(areaVisibleFinalRetorn.sizeX-areaVisibleIniciRetorn.sizeX)*multiplicador;
						areaVisible.sizeY = areaVisibleIniciRetorn.sizeY+(areaVisibleFinalRetorn.sizeY-areaVisibleIniciRetorn.sizeY)*multiplicador;
						areaVisible.originX = areaVisibleIniciRetorn.originX+(areaVisibleFinalRetorn.originX-areaVisibleIniciRetorn.originX)*multiplicador;
						areaVisible.originY = areaVisibleIniciRetorn.originY+(areaVisibleFinalRetorn.originY-areaVisibleIniciRetorn.originY)*multiplicador;
					}
					tempsRetorn++;
					timeRedrawEscenari = 10;
				}
				else {
					retornant = false;
				}
			}
		}
		
		if (timeRedrawEscenari==0 && timeRedrawFiches==0) return 1;
		
		return 0;
	}
	
	/**
	 * lastScale starts at 1, so dist is taken relative to the pinch start. mult is max/visible
	 * width, so a zoomed-in view reacts more strongly. For example, with mult 2 and dist going
	 * from 1 to 1.1, scale is 1 - 0.1/2*2 = 0.9 and the view shrinks by 10%.
	 */
	public void zoom(float dist, boolean inici, float x1, float y1) {
		if (time<3000) return;
		
		if (inici) {
			lastScale = 1;
			lastX = x1;
			lastY = y1;
			mult = (areaVisibleMax.sizeX/areaVisible.sizeX);
		}
		
		float scale = 1+((lastScale-dist)/2.0f*mult);
		float antiga_x = areaVisible.sizeX;
		float antiga_y = areaVisible.sizeY;
		areaVisible.sizeX *= scale;
		areaVisible.sizeY *= scale;
		// Movement of the pinch focus pans the view by the same fraction of the screen.
		float mulx = (lastX-x1)/Constants.GAME_WIDTH;
		float muly = (lastY-y1)/Constants.GAME_HEIGHT;
		areaVisible.originX += areaVisible.sizeX*mulx;
		areaVisible.originY += areaVisible.sizeY*muly;

		reubicar();
		
		// Recentring by half the size change keeps the view's centre fixed, then the size is
		// clamped again.
		areaVisible.originX += (antiga_x-areaVisible.sizeX)/2.0f;
		areaVisible.originY += (antiga_y-areaVisible.sizeY)/2.0f;
		
		reubicar();
		
		timeRedrawEscenari = 20;
		
		lastScale = dist;
		lastX = x1;
		lastY = y1;
	}
	
	/**
	 * Same snap-back trigger as scrollEnd, applied when a pinch ends.
	 */
	public void zoomEnd() {
		estat = GAME_STATE_CAP;
		tempsRetorn = 0;
		retornant = false;
		if (areaVisible.sizeX>areaVisibleMax.sizeX ||
				areaVisible.sizeY>areaVisibleMax.sizeY ||
				areaVisible.originX<areaVisibleMax.originX ||
				areaVisible.originY<areaVisibleMax.originY ||
				areaVisible.originX+areaVisible.sizeX>areaVisibleMax.originX+areaVisibleMax.sizeX ||
				areaVisible.originY+areaVisible.sizeY>areaVisibleMax.originY+areaVisibleMax.sizeY) {
			
			areaVisibleIniciRetorn.originX = areaVisible.originX;
			areaVisibleIniciRetorn.originY = areaVisible.originY;
			areaVisibleIniciRetorn.sizeX = areaVisible.sizeX;
			areaVisibleIniciRetorn.sizeY = areaVisible.sizeY;
			retornant = true;
		}
	}
}
