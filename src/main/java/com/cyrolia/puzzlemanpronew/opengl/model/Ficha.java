package com.cyrolia.puzzlemanpronew.opengl.model;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.cyrolia.puzzlemanpronew.main.Constants;
import com.cyrolia.puzzlemanpronew.main.InGameClass;
import com.cyrolia.puzzlemanpronew.opengl.TextureManager;
import com.cyrolia.puzzlemanpronew.opengl.utils.CGRect;
import com.cyrolia.puzzlemanpronew.opengl.utils.Costats;
import com.cyrolia.puzzlemanpronew.opengl.utils.Encaixador;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class Ficha {
	
	private short tempsClic = 0; 
	private float offsetX = 0; // Offset del ratoli amb el centre de la ficha.
	private float offsetY = 0;
	
	short coordenadaX; // La coordenada en X de la ficha.
	short coordenadaY; // La coordenada en Y de la ficha 
	
	float centreRotacioX; // Les coordenades del centre de rotació de la ficha. 
	float centreRotacioY;
	
	public float posicioX; // Les coordenades físiques en X del centre de la ficha.
	public float posicioY; // Les coordenades físiques en Y del centre de la ficha. En píxels.
	public short rotacio; //en graus. Rotació actual.
	
	private float posicioFinalX; // Les coordenades físiques en X del centre de la ficha.
	private float posicioFinalY; // Les coordenades físiques en Y del centre de la ficha, una vegada 
	//s'hagi encaixat amb les demés i hagi deixat d'estar girada.
	
	private float posicioAnimacioX; //Posicions a la pantalla durant l'animació inicial.
	private float posicioAnimacioY;
	private short rotacioAnimacio;
	
	public Costats costats; // Els identificadors dels costats de la peça.	
	
	private FloatBuffer textureCoords; // Coordenades de la textura de la ficha.
	private FloatBuffer textureMask;
	private CGRect aux;
	
	public int tipusFicha; //0.- central, 1.- lateral, 2.- esquina
	
	Ficha() {
		
	}

	// posX i posY son les coordenades del centre de la ficha.
	Ficha(float posX,float posY,Costats costats,int coordenadaX,int coordenadaY,float rotacio,int h,int v) {
		// Row 0 is placed at the top: y = v * 66 - (row + 0.5) * 66. For example, v = 4 and row 0
		// give 231. The offset is half the difference between the widened extent and the board
		// extent, which centres the board along x or y. The animation position starts at the final
		// spot.
		this.coordenadaX=(short)coordenadaX;
		this.coordenadaY=(short)coordenadaY;
		posicioX=posX;
		posicioY=posY;
		if(InGameClass.getInstance().mainGame.proporcioIphoneOMenor){
			final float amplada2 = h*Constants.TAMANY_INTERIOR;
			final float r2 = (Constants.GAME_WIDTH / (Constants.GAME_HEIGHT*2/3.0f)) * amplada2;
			final float offset = (r2 - amplada2) / 2;
			posicioFinalX = (this.coordenadaX + 0.5f) * Constants.TAMANY_INTERIOR + offset;
			posicioFinalY = v * Constants.TAMANY_INTERIOR - (this.coordenadaY + 0.5f) * Constants.TAMANY_INTERIOR;
			posicioAnimacioX = (this.coordenadaX + 0.5f) * Constants.TAMANY_INTERIOR + offset;
			posicioAnimacioY = v * Constants.TAMANY_INTERIOR - (this.coordenadaY + 0.5f) * Constants.TAMANY_INTERIOR;
		}else{
			final float amplada = v*Constants.TAMANY_INTERIOR;
			final float r = (Constants.GAME_HEIGHT / (Constants.GAME_WIDTH*3/2.0f)) * amplada;
			final float offset = (r - amplada) / 2;
			posicioFinalX = (this.coordenadaX + 0.5f) * Constants.TAMANY_INTERIOR;
			posicioFinalY = v * Constants.TAMANY_INTERIOR + offset - (this.coordenadaY + 0.5f) * Constants.TAMANY_INTERIOR;
			posicioAnimacioX = (this.coordenadaX + 0.5f) * Constants.TAMANY_INTERIOR;
			posicioAnimacioY = v * Constants.TAMANY_INTERIOR + offset - (this.coordenadaY + 0.5f) * Constants.TAMANY_INTERIOR;
		
		}
		this.costats=costats;
		this.rotacio=(short) rotacio;

		// Primer posem les coordenades de textures ja en centrat intern, aquí s'inicialitzen les coordenades de textura
			
		float ficH= 1.0f / h;
		// This is a margin of 17 px of a 66 px cell, in texture units, so each triangle samples
		// past the cell edge where the tabs are. For example, h = 4 gives ficH = 0.25 and margenh
		// = 17 * 0.25 / 66 ≈ 0.064.
		float margenh=(17*ficH)/Constants.TAMANY_INTERIOR;
		float ficV= 1.0f / v;
		float margenV=(17*ficV)/Constants.TAMANY_INTERIOR;
		
		// Descomponem l'identificador de cada costat: forma i variant de textura
		int nord=costats.nord % 4;
		// Each side id is split three ways. id % 4 is the edge shape (0 to 3), (id / 4) % 2 is the
		// mask column and id / 8 is the mask row. The mask coordinates are divided by 2, so they
		// stay within 0..1 only while id / 8 is 0 or 1.
		int norde=(costats.nord/4) % 2;
		int nordee=(costats.nord/8);
		
		int est=costats.est % 4;
		int este=(costats.est/4) % 2;
		int estee=(costats.est/8);
		
		int sud=costats.sud % 4;
		int sude=(costats.sud/4) % 2;
		int sudee=(costats.sud/8);
		
		int oest=costats.oest % 4;
		int oeste=(costats.oest/4) % 2;
		int oestee=(costats.oest/8);
		
		final int shortSize = 2;
		final int floatSize = 4;
		final int numVertex = 12;
		// 4 * 2 * 2 * 12 = 192 bytes, which is 48 floats: 12 vertices of 4 floats each. The four
		// side blocks below add 12 floats apiece and must fill it exactly.
		int tamanyBuffer = floatSize * 2 * shortSize * numVertex; // 12 vèrtexs de 4 floats (2 de textura i 2 de màscara).
		// Reservem la memoria.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(tamanyBuffer);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureCoords = byteBuffer.asFloatBuffer();
		
		if(nord==0){ //tot lliscat
			textureCoords.put(new float[] {
				(coordenadaX + 1) * ficH + margenh, 
				coordenadaY * ficV - margenV,
				(norde+1)/2.0f,nordee/2.0f, // 0
				coordenadaX * ficH - margenh, 
				coordenadaY * ficV - margenV,
				norde/2.0f,nordee/2.0f, // 2
				(coordenadaX + 0.25f) * ficH + margenh,
				(coordenadaY + 0.25f) * ficV + margenV,
				(norde+0.5f)/2.0f,(nordee+0.5f)/2.0f});
		}else if(nord==1){ //lliscat dins-fora
			textureCoords.put(new float[] {
				(coordenadaX + 1) * ficH + margenh, 
				coordenadaY * ficV - margenV,
				(norde+1)/2.0f,(nordee+1)/2.0f, // 0
				coordenadaX * ficH - margenh, 
				coordenadaY * ficV - margenV,
				(norde+1)/2.0f,nordee/2.0f, // 2
				(coordenadaX + 0.25f) * ficH + margenh,
				(coordenadaY + 0.25f) * ficV + margenV,
				(norde+0.5f)/2.0f,(nordee+0.5f)/2.0f});
		}else if(nord==2){ //lliscat fora-dins
			textureCoords.put(new float[] {
				(coordenadaX + 1) * ficH + margenh, 
				coordenadaY * ficV - margenV,
				norde/2.0f,(nordee+1)/2.0f, // 0
				coordenadaX * ficH - margenh, 
				coordenadaY * ficV - margenV,
				(norde+1)/2.0f,(nordee+1)/2.0f, // 2
				(coordenadaX + 0.25f) * ficH + margenh,
				(coordenadaY + 0.25f) * ficV + margenV,
				(norde+0.5f)/2.0f,(nordee+0.5f)/2.0f});
			
		}else { //lliscat dins-dins
			textureCoords.put(new float[] {
					(coordenadaX + 1) * ficH + margenh, 
					coordenadaY * ficV - margenV,
					norde/2.0f,nordee/2.0f, // 0
					coordenadaX * ficH - margenh, 
					coordenadaY * ficV - margenV,
					norde/2.0f,(nordee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(norde+0.5f)/2.0f,(nordee+0.5f)/2.0f});
		}
		
		if(est==0){ //tot lliscat
			textureCoords.put(new float[] {
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(este+1)/2.0f,estee/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					coordenadaY * ficV - margenV,
					este/2.0f,estee/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(este+0.5f)/2.0f,(estee+0.5f)/2.0f});
		}else if(est==1){ //lliscat dins-fora
			textureCoords.put(new float[] {
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(este+1)/2.0f,(estee+1)/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					coordenadaY * ficV - margenV,
					(este+1)/2.0f,estee/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(este+0.5f)/2.0f,(estee+0.5f)/2.0f});
		}else if(est==2){ //lliscat fora-dins
			textureCoords.put(new float[] {
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					este/2.0f,(estee+1)/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					coordenadaY * ficV - margenV,
					(este+1)/2.0f,(estee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(este+0.5f)/2.0f,(estee+0.5f)/2.0f});
		}else { //lliscat dins-dins
			textureCoords.put(new float[] {
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					este/2.0f,estee/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					coordenadaY * ficV - margenV,
					este/2.0f,(estee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(este+0.5f)/2.0f,(estee+0.5f)/2.0f});
		}

		if(sud==0){ //tot lliscat
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(sude+1)/2.0f,sudee/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					sude/2.0f,sudee/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY  + 0.25f)* ficV + margenV,
					(sude+0.5f)/2.0f,(sudee+0.5f)/2.0f});
		}else if(sud==1){ //lliscat dins-fora
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(sude+1)/2.0f,(sudee+1)/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(sude+1)/2.0f,sudee/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(sude+0.5f)/2.0f,(sudee+0.5f)/2.0f});
		}else if(sud==2){ //lliscat fora-dins
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					sude/2.0f,(sudee+1)/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(sude+1)/2.0f,(sudee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(sude+0.5f)/2.0f,(sudee+0.5f)/2.0f});
		}else { //lliscat dins-dins
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					sude/2.0f,sudee/2.0f, // 0
					(coordenadaX + 1) * ficH + margenh, 
					(coordenadaY + 1) * ficV + margenV,
					sude/2.0f,(sudee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(sude+0.5f)/2.0f,(sudee+0.5f)/2.0f});
		}

		if(oest==0){ //tot lliscat
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					coordenadaY * ficV - margenV,
					(oeste+1)/2.0f,oestee/2.0f, // 0
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					oeste/2.0f,oestee/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(oeste+0.5f)/2.0f,(oestee+0.5f)/2.0f});
		}else if(oest==1){ //lliscat dins-fora
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					coordenadaY * ficV - margenV,
					(oeste+1)/2.0f,(oestee+1)/2.0f, // 0
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(oeste+1)/2.0f,oestee/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(oeste+0.5f)/2.0f,(oestee+0.5f)/2.0f});
			
		}else if(oest==2){ //lliscat fora-dins
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					coordenadaY * ficV - margenV,
					oeste/2.0f,(oestee+1)/2.0f, // 0
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					(oeste+1)/2.0f,(oestee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(oeste+0.5f)/2.0f,(oestee+0.5f)/2.0f});
			
		} else { //lliscat dins-dins
			textureCoords.put(new float[] {
					coordenadaX * ficH - margenh, 
					coordenadaY * ficV - margenV,
					oeste/2.0f,oestee/2.0f, // 0
					coordenadaX * ficH - margenh, 
					(coordenadaY + 1) * ficV + margenV,
					oeste/2.0f,(oestee+1)/2.0f, // 2
					(coordenadaX + 0.25f) * ficH + margenh,
					(coordenadaY + 0.25f) * ficV + margenV,
					(oeste+0.5f)/2.0f,(oestee+0.5f)/2.0f});
		}
		((Buffer) textureCoords).flip();

		// buffer auxiliar per no tocar el textureCoords.
		textureMask = textureCoords.duplicate();
		((Buffer) textureMask).position(2);
		
		aux=new CGRect();
		
		int mascara=0;
		// Counts flat sides (id 0): 1 means lateral and 2 means corner. Any other count, including
		// 3 or 4, leaves 0.
		mascara=costats.est==0?1:0;
		mascara+=costats.oest==0?1:0;
		mascara+=costats.nord==0?1:0;
		mascara+=costats.sud==0?1:0;
		
		//tipusFicha={0:central,1:lateral,2:esquina}
		
		tipusFicha=0;
		if(mascara==1){
			tipusFicha=1;
		}else if(mascara==2){
			tipusFicha=2;
		}
		
	}
	
	/**
	 * The buffers are nulled, so draw() and drawSombra() must not run after this.
	 */
	void destroy() {
		((Buffer) textureCoords).clear();
		textureCoords = null;
		((Buffer) textureMask).clear();
		textureMask = null;
	}

	boolean dins(CGRect r2) {
		aux.originX =r2.originX ;
		aux.originY =r2.originY ;
		aux.sizeX =r2.sizeX ;
		aux.sizeY =r2.sizeY;
		// amplia aux una pieza (66) por cada lado
		aux.originX -= Constants.TAMANY_INTERIOR;
		aux.originY -= Constants.TAMANY_INTERIOR;
		aux.sizeX += 2 * Constants.TAMANY_INTERIOR;
		aux.sizeY += 2 * Constants.TAMANY_INTERIOR;

		return aux.containsRect(posicioX -Constants.TAMANY_FICHA2, posicioY -Constants.TAMANY_FICHA2, Constants.TAMANY_FICHA, Constants.TAMANY_FICHA);
	}
	
	public void draw(int fase, TextureManager textureManager, long l, CGRect tablero) {
		// After 3 s a piece outside the board (with a 50 px margin) is not drawn. tempsClic still
		// counts down, so its flash ends on time.
		if(l>3000){
			if(!tablero.containsPoint(posicioX, posicioY,Constants.TAMANY_FICHA2)){
				if(tempsClic!=0){
					tempsClic--;
				}
				return;
			}
		}
		if(tempsClic!=0){
			textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
			// The colour is added to the texture, brightening it by 0.3 * tempsClic / 20. That is
			// 0.3 at 20, fading to 0.015 at 1.
			GLES10.glColor4f(tempsClic/20.0f*0.3f,tempsClic/20.0f*0.3f,tempsClic/20.0f*0.3f,1);
			GLES11.glTexEnvi(GLES10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES10.GL_ADD);
		}

		GLES10.glLoadIdentity();
		// Before 3 s the animation position is drawn. At exactly 3000 the real position is drawn
		// but the board check is skipped.
		if(l<3000){
			GLES10.glTranslatef(posicioAnimacioX, posicioAnimacioY, 0);
			if(rotacioAnimacio!=0){
				GLES10.glRotatef(-(rotacioAnimacio),0,0,1);
			}
		}else{
			GLES10.glTranslatef(posicioX, posicioY, 0);
			// Pintem la ficha.
			if(this.rotacio!=0){
				// The angle is negated so that a growing rotacio turns clockwise, because
				// glRotatef turns counter-clockwise about z.
				GLES10.glRotatef(-(rotacio),0,0,1);
			}	
		}
		// Even phases leave unit 1 as the client-active texture and odd phases leave unit 0.
		if ((fase % 2 )==0){
			textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
			// A stride of 16 bytes is one 4-float vertex. textureMask is a duplicate of the same
			// buffer starting at float 2, so unit 0 reads the first pair of each vertex and unit 1
			// reads the second pair.
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureCoords);
			textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureMask);
			
		}else{
			textureManager.setClientActiveTexture(GLES10.GL_TEXTURE1);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureMask);
			textureManager.setClientActiveTexture(GLES10.GL_TEXTURE0);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureCoords);
		}
		// Draws 12 vertices as 4 triangles, one per side in the order nord, est, sud, oest.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 4*3);
		
		if(tempsClic!=0){
			textureManager.setActiveTexture(GLES10.GL_TEXTURE0);
			// Restores white and REPLACE so later pieces are not tinted.
			GLES10.glColor4f(1,1,1,1);
			GLES11.glTexEnvi(GLES10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES10.GL_REPLACE);
			tempsClic--;
		}
	}
	
	void drawSombra(TextureManager t) {
		GLES10.glLoadIdentity();
		// The shadow is offset 5 px right and 5 px down. Only the mask coordinates are set.
		GLES10.glTranslatef(posicioX + 5, posicioY - 5, 0);
		if (rotacio != 0) {
			GLES10.glRotatef(-rotacio, 0, 0, 1);
		}
		
		t.setClientActiveTexture(GLES10.GL_TEXTURE1);
		GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, 16, textureMask);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 4*3);
	}

	public void save(StringBuffer buffer) {
		buffer.append("\t\t<ficha>\n");
		buffer.append("\t\t\t<costats>");
		// Written in the order nord est sud oest, which a reader must keep.
		buffer.append(costats.nord).append(" ").append(costats.est).append(" ").append(costats.sud).append(" ").append(costats.oest);
		buffer.append("</costats>\n");
		buffer.append("\t\t\t<coordenades>").append(coordenadaX).append(" ").append(coordenadaY).append("</coordenades>\n");
		buffer.append("\t\t\t<rotacio>").append(rotacio).append("</rotacio>\n");
		buffer.append("\t\t\t<posicio>").append(posicioX).append(" ").append(posicioY).append("</posicio>\n");
		buffer.append("\t\t</ficha>\n");
		
	}
	
	/**
	 * This records the grab offset on every call, even when the result is false. moure() uses the
	 * offset from the last over() call.
	 */
	public boolean over(float x, float y) {
		offsetX=x-posicioX;
		offsetY=y-posicioY;
		// The hit box is ±41.25 px around the centre, an 82.5 px square.
		return (x>posicioX - 41.25f && x<posicioX + 41.25 && y>posicioY-41.25 && y<posicioY+41.25f);
	}

	/**
	 * The centre set by iniciarRotacio() must be set first. Each call turns the piece 10° and
	 * orbits its centre 10° around that point. It returns true while the angle is not a multiple
	 * of 90. For example, with a = 100 and b = 0 the angle goes from 0 to -10, and the piece moves
	 * to (centre.x + 98.5, centre.y - 17.4).
	 */
	boolean rotar() {
		rotacio=(short) ((rotacio+10)%360);
		float a = posicioX - centreRotacioX, b = posicioY - centreRotacioY;
		if (a == 0 && b == 0 && rotacio % 90 == 0) {
			return false;
		}
		float modul = (float) Math.sqrt(a * a + b * b);
		if (modul != 0) { // si és 0 la fitxa gira sobre si mateixa i la posició no canvia
			// acos gives 0..180. A negative asin moves the angle into 180..360, so the full circle
			// is covered.
			float angle = (float) (Math.acos(a / modul) * 180 / Math.PI);
			if (Math.asin(b / modul) * 180 / Math.PI < 0) {
				angle = 360 - angle;
			}
			angle -= 10; // Com es rotarà de 10 en 10.
			if (angle > 360) {
				angle -= 360;
			}
			posicioX = (float) (centreRotacioX + modul * Math.cos(Math.PI * (2 * angle) / 360));
			posicioY = (float) (centreRotacioY + modul * Math.sin(Math.PI * (2 * angle) / 360));
		}
		if(rotacio%90!=0){
			return true;
		}
		return false;
	}

	void moure(float x, float y) {
		posicioX = x-offsetX;
		posicioY = y-offsetY;
	}

	void iniciarRotacio(float x, float y) {
		centreRotacioX = x;
		centreRotacioY = y;		
	}

	/*****************************************************************************************
	 * Check if the proposed piece can be fitted next to this one.
	 */
	void encaixa(Ficha proposta,Encaixador dades) {
		
		// Resets the result first, so every early return reports no fit. Only pieces with the same
		// rotation can join.
		dades.encaixa=false;
		dades.offsetX=0;
		dades.offsetY=0;
		if(proposta.rotacio!=rotacio){
			return;
		}
		// The proposed piece is one column to the left. Its expected centre is 66 px from this one
		// along vecRotacio[rotacio / 90]. Each of the other three neighbour cases adds 1 to that
		// index (mod 4), so the table must list its four directions in rotation order.
		if (coordenadaX == proposta.coordenadaX+1 && coordenadaY == proposta.coordenadaY) {
			// It's adjacent. Then check the distance and if possible, join togheter.
			int direccio=rotacio/90;
			float aux1=posicioX+Constants.vecRotacioX[direccio]*Constants.TAMANY_INTERIOR;
			float aux2=posicioY+Constants.vecRotacioY[direccio]*Constants.TAMANY_INTERIOR;
			float z1 = proposta.posicioX-aux1;
			float z2 = proposta.posicioY-aux2;
			if(Math.sqrt(z1*z1+z2*z2)<25){
				// The offset is how far the proposed piece sits from its expected spot, within 25
				// px.
				dades.offsetX=z1;
				dades.offsetY=z2;
				dades.encaixa=true;
				return;
			}
		} 
		if (coordenadaX == proposta.coordenadaX && coordenadaY == proposta.coordenadaY+1) {
			// It's adjacent. Then check the distance and if possible, join togheter.
			int direccio=(rotacio/90+1)%4;
			float aux1=posicioX+Constants.vecRotacioX[direccio]*Constants.TAMANY_INTERIOR;
			float aux2=posicioY+Constants.vecRotacioY[direccio]*Constants.TAMANY_INTERIOR;
			float z1 = proposta.posicioX-aux1;
			float z2 = proposta.posicioY-aux2;
			if(Math.sqrt(z1*z1+z2*z2)<25){
				dades.offsetX=z1;
				dades.offsetY=z2;
				dades.encaixa=true;
				return;
			}
		} 
		if (coordenadaX == proposta.coordenadaX-1 && coordenadaY == proposta.coordenadaY) {
			// It's adjacent. Then check the distance and if possible, join togheter.
			int direccio=(rotacio/90+2)%4;
			float aux1=posicioX+Constants.vecRotacioX[direccio]*Constants.TAMANY_INTERIOR;
			float aux2=posicioY+Constants.vecRotacioY[direccio]*Constants.TAMANY_INTERIOR;
			float z1 = proposta.posicioX-aux1;
			float z2 = proposta.posicioY-aux2;
			if(Math.sqrt(z1*z1+z2*z2)<25){
				dades.offsetX=z1;
				dades.offsetY=z2;
				dades.encaixa=true;
				return;
			}
		} 
		if (coordenadaX == proposta.coordenadaX && coordenadaY == proposta.coordenadaY-1) {
			// It's adjacent. Then check the distance and if possible, join togheter.
			int direccio=(rotacio/90+3)%4;
			float aux1=posicioX+Constants.vecRotacioX[direccio]*Constants.TAMANY_INTERIOR;
			float aux2=posicioY+Constants.vecRotacioY[direccio]*Constants.TAMANY_INTERIOR;
			float z1 = proposta.posicioX-aux1;
			float z2 = proposta.posicioY-aux2;
			if(Math.sqrt(z1*z1+z2*z2)<25){
				dades.offsetX=z1;
				dades.offsetY=z2;
				dades.encaixa=true;
			}
			
		}
	}

	void encaixar() {
		// Starts a flash that lasts 20 draw calls.
		tempsClic=20;
	}

	/*****************************************************************************************
	 * Comprova si la fitxa es pot encaixar i en cas de poder fer-ho, la mou cap a la
	 * posició idealment calculada a partir de les coordenades de la fitxa.
	 */
	boolean encaixarPosicio( boolean perVibracio) {
		
		// puede encajar en la casilla si la proximidad es menor que 25
		
		float z1 = posicioFinalX-posicioX;
		// A snap needs rotation 0 and less than 25 px to the final position. It then assigns the
		// exact final values, which inPlace() relies on.
		float z2 = posicioFinalY-posicioY;
		if(Math.sqrt(z1*z1+z2*z2)<25&& rotacio==0){
			posicioX=posicioFinalX;
			posicioY=posicioFinalY;
			if(perVibracio)
			{
				tempsClic=20;
			}
			return true;
		}
		return false;
	}

	// Mou la fitxa perquè els seus extrems (minX..maxX, minY..maxY) quedin dins del rectangle.
	void moureDinsEscenari(float minX, float maxX, float minY, float maxY, CGRect tablero) {
		// Only one correction is applied per axis, and the low side wins. A group lying wholly
		// beyond one side moves back until its nearest piece is on that side.
		if(maxX<tablero.originX){
			posicioX+=Math.abs(maxX-tablero.originX);
		}else if(minX>tablero.originX+tablero.sizeX){
			posicioX-=Math.abs(minX-(tablero.originX+tablero.sizeX));
		}
		if(maxY<tablero.originY){
			posicioY+=Math.abs(maxY-tablero.originY);
		}else if(minY>tablero.originY+tablero.sizeY){
			posicioY-=Math.abs(minY-(tablero.originY+tablero.sizeY));
		}
	}

	boolean inPlace() {
		// This compares floats exactly. It holds only after encaixarPosicio(), resoldre() or
		// updatePrecision() has assigned the final values.
		return rotacio==0 && posicioX==posicioFinalX && posicioY==posicioFinalY;
	}

	void resoldre() {
		posicioX=posicioFinalX;
		posicioY=posicioFinalY;
		rotacio=0;
	}

	/**
	 * invVal is 0 at l = 2000, 0.5 at 2500 and 1 at 3000. The piece moves from its final spot to
	 * its current one. Outside that window the last values stay in place.
	 */
	void moureAnimacioInicial(long l) {
		// L'animació comença als 2 s i dura 1 s; es mou entre la posició final i la posició
		// actual amb la funció (1-sen(PI*x+PI/2))/2, amb x de 0 a 1.
		l-=Constants.DURACIO_MOSTRA;
		if(l>0 && l<Constants.DURACIO_ANIMACIO){
	// invVal	el desplazamiento en cada momento = 0 a 1
			float invVal=(1-(float)Math.sin((float)((Math.PI*((float)l/Constants.DURACIO_ANIMACIO))+(Math.PI/2))))/2;
			posicioAnimacioX= posicioFinalX+( (posicioX-posicioFinalX) * invVal );
			posicioAnimacioY= posicioFinalY+( (posicioY-posicioFinalY) * invVal );
			rotacioAnimacio=(short) (invVal * rotacio);
		}
	}

	void updatePrecision() {
		// Corregeix errors de precisió quan la fitxa és pràcticament a la posició final.
		if(Math.abs(posicioX-posicioFinalX)<0.0001 && Math.abs(posicioY-posicioFinalY)<0.0001){
			posicioX=posicioFinalX;
			posicioY=posicioFinalY;
		}
	}
	
}
