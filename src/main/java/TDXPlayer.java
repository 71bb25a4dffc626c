/*
 * An applet that hosts a 3D scene through a Glue object and connects it to the page's JavaScript
 * in both directions. init reads the applet parameters, creates Glue and passes on only the
 * parameters that were supplied. start launches a low-priority thread that asks Glue for an event
 * string every 30 ms; parseEvent splits that string and calls the page function named by the
 * matching parameter. tdxLoad runs a version check before loading the file at the applet's screen
 * position. Most capitalized public methods just forward script calls to Glue, so they work only
 * while glue is non-null, between init and destroy.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Point;
import java.lang.module.ModuleDescriptor.Version;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSObject;

import soltara.Glue;

public class TDXPlayer extends Applet implements Runnable{
	private Glue		glue;
	/**
	 * Filled from the "Filename" parameter in init and handed to load3dx by tdxLoad.
	 */
	private String		m_Filename="";
	/**
	 * Read only by paint, which sets it after the first draw so the loading text is drawn once.
	 */
	private boolean		m_loaded=false;

	/**
	 * Names of page JavaScript functions taken from parameters; a null name means no handler,
	 * because callJSFunc returns early.
	 */
	private String		m_onClick;
	private String		m_onKeyDown;
	private String		m_onKeyUp;
	private String		m_onAnimationGroupEnd;
	private String 		m_onLoad;
	private String		m_onCameraMove;
	/**
	 * Values from applet parameters, null when absent; init forwards each non-null one to Glue
	 * under the same property name.
	 */
	private String		m_uiEnable;
	private String		m_pickEnable;
	private String		m_gravity;
	private String		m_gravityEnable;
	private String		m_cameraCollisionEnable;
	private String		m_headLight;
	private String		m_macversion;
	private String		m_winversion;
	private String		m_walkThroughMode;
	private String		m_openLinkInSameWindow;
	
	/**
	 * Also serves as the run flag: run keeps looping only while the running thread is the one
	 * stored here, so stop or a new start ends the old loop.
	 */
	Thread		m_animatorThread;
	/**
	 * Set by doUnload to stop event polling while the thread keeps ticking; nothing in this class
	 * sets it back to false.
	 */
	boolean		m_freeze = false;

	final String m_versionInfo		= "2.0.0.2";
	/**
	 * Opened in a new window when the user accepts the update prompt in checkVersion.
	 */
	final String m_downloadURL		= "http://www.vendor.example/3da/3dx/index.htm";

	// getter
	public float CameraPositionZ(){return glue.cameraPositionZ();}

	public void onCameraMove(String[] parms){
		callJSFunc(m_onCameraMove, parms);
	}

	/**
	 * Looks up the browser window through JSObject and calls the named function with the given
	 * arguments. Any failure is printed and swallowed, so a bad callback does not stop the polling
	 * thread.
	 */
	private void callJSFunc(String name, String v[]){
		if(name==null) return;
		try{
			JSObject.getWindow(this).call(name, v);
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
			System.out.println(ex.toString());
		}
	}

	public void SetTopView(int mode){glue.setTopView(mode);}

	public void RotateCameraView(float ang){glue.rotateCameraView(ang);}

	public void GoForward(float dist){glue.goForward(dist);}

	public void PlayAnimationFrame(int ag, int frno){glue.playAnimationFrame(ag,frno);}

	public void AddObject(String sFilename){glue.addObject(sFilename);}

	public void TurnObject(float x, float y, float z){glue.turnObject(x,y,z);}

	// Events arrive as "NAME/param1,param2,..."
	private void parseEvent(String evtString){
		// A null string means Glue had no pending event on this tick.
		if(evtString==null) return;
		// The event name is the text before the first slash; a string without a slash is ignored.
		int evtStart = evtString.indexOf('/');
		if(evtStart==-1) return;

		String evt = evtString.substring(0, evtStart);
		String parms = evtString.substring(evtStart+1);

		int iFrom=0;
		int iTo;

		// Camera moves carry six comma-separated values and need at least five commas: the loop
		// cuts fields at successive commas and the remainder becomes the sixth, so "1,2,3,4,5,6"
		// gives "1" to "6". The early return keeps this case out of the else-if chain below.
		if(evt.equals("ON_CAMERAMOVE")){
			String camParms[] = new String[6];
			iTo = parms.indexOf(',');
			for(int i=0;i<5;i++){
				camParms[i] = parms.substring(iFrom, iTo);
				iFrom=iTo+1;
				iTo = parms.indexOf(',',iFrom);
			}
			camParms[5] = parms.substring(iFrom);
			onCameraMove(camParms);
			return;
		}

		if(evt.equals("ON_LOAD")){
			onLoad();
		}
		else if (evt.equals("ON_CLICK")){
			String[] evtParms = new String[1];
			evtParms[0] = parms;
			onClick(evtParms);
		}
		else if (evt.equals("ON_KEYDOWN")){
			iTo = parms.indexOf(',');
			String[] evtParms = new String[2];
			evtParms[0] = parms.substring(iFrom, iTo);
			evtParms[1] = parms.substring(iTo+1);
			onKeyDown(evtParms);
		}
		else if (evt.equals("ON_KEYUP")){
			iTo = parms.indexOf(',');
			String[] evtParms = new String[2];
			evtParms[0] = parms.substring(iFrom, iTo);
			evtParms[1] = parms.substring(iTo+1);
			onKeyUp(evtParms);
		}
		else if (evt.equals("ON_ANIMATIONGROUPEND")){
			String[] evtParms = new String[1];			
			evtParms[0] = parms;
			onAnimationGroupEnd(evtParms);
		}
		else if (evt.equals("ON_LINK")){
			String[] evtParms = new String[2];
			iTo = parms.indexOf(',');
			evtParms[0] = parms.substring(iFrom, iTo);
			evtParms[1] = parms.substring(iTo+1);
			System.out.println("LINK!");
			System.out.println("URL = "+evtParms[0]);
			System.out.println("target = "+evtParms[1]);
			try{
				URL link = new URL(evtParms[0]);
				String protocol = link.getProtocol();
				// Only http and https links are handed to the browser; any other scheme is logged
				// and left unopened.
				if("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)){
					getAppletContext().showDocument(link, evtParms[1]);
				}
				else{
					System.out.println("Link not opened: "+evtParms[0]);
				}
			}
			catch(MalformedURLException e){
				e.printStackTrace();
			}
		}
	}

	public void Speed(float fSpeed){glue.speed(fSpeed);}

	public void SetAttributeColor(String atr, int r, int g, int b){glue.setAttributeColor(atr, r, g, b);}

	public void SetObjectTexture(String sAtr,String sTexfile){glue.setObjectTexture(sAtr,sTexfile);}

	public void ZoomDefault(){glue.zoomDefault();}

	public void SetMoveAxis(int x,int y,int z){glue.setMoveAxis(x,y,z);}

	public String GetObjectSize(){return glue.getObjectSize();}

	public void ZoomOut(){glue.zoomOut();}

	public void NavigationMode(int mode){glue.navigationMode(mode);}

	/**
	 * Only pauses event handling; the native scene is released by destroy, not here.
	 */
	public void doUnload(){
		m_freeze = true;
	}

	public void tdxLoad(){
		// checkVersion returns true only when the user chose to go to the download page, and then
		// the scene is not loaded.
		if(checkVersion()) return;
		// getLocationOnScreen needs the component to be showing, so the applet is made visible
		// before the position is read.
		this.setVisible(true);
		Point p = getLocationOnScreen();
		glue.load3dx(m_Filename, p.x, p.y);
	}

	public void onAnimationGroupEnd(String[] parms){
		callJSFunc(m_onAnimationGroupEnd, parms);
	}

	public void SetEnvMapping(int env){glue.setEnvMapping(env);}

	/**
	 * After this, glue is null and every forwarding method would throw NullPointerException.
	 */
	public void destroy(){
		glue.unload3dx();
		glue=null;
	}

	public float CameraRotationY(){return glue.cameraRotationY();}

	public String GetObjectScale(){return glue.getObjectScale();}

	public void SetProperty(String propName, String propValue){glue.setProperty(propName,propValue);}
	public void DrawBox(int x,int y){glue.drawBox(x,y);}

	public void onKeyUp(String[] parms){
		callJSFunc(m_onKeyUp, parms);
	}

	public void StopAnimation(){glue.stop();}

	public void SetCameraRotation(float x,float y,float z){glue.setCameraRotation(x, y,z);}

	public float CameraRotationX(){return glue.cameraRotationX();}

	public void TurnLeftRight(float dist){glue.turnLeftRight(dist);}

	public void DeleteObject(){glue.deleteObject();}

	public void DeselectObject(){glue.deselectObject();}

	/**
	 * Runs at a fixed rate: startTime moves ahead 30 ms per tick and the thread sleeps only for
	 * what is left. If the target is 1030 and the clock already reads 1045, the sleep is 0 and the
	 * loop catches up.
	 */
	public void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		long startTime = System.currentTimeMillis();

		// The loop exits once stop nulls m_animatorThread or start stores a different thread.
		for(long delay=30L;Thread.currentThread()==m_animatorThread;)
		{
			if(!m_freeze){
				parseEvent(glue.getEvent());
			}
			try
			{
				startTime+=delay;
				Thread.sleep(Math.max(0L, startTime-System.currentTimeMillis()));
			}
   			catch(InterruptedException e)
   			{
   				// An interrupt ends the polling thread.
   				break;
   			}
		}
	}

	public void init()
	{
		URL docBase = getDocumentBase();
		System.out.println("DocumentBase="+docBase);
		m_Filename=getParameter("Filename");
		m_onLoad = getParameter("OnLoad");
		m_onClick = getParameter("OnClick");
		m_onCameraMove = getParameter("OnCameraMove");
		m_onAnimationGroupEnd = getParameter("OnAnimationGroupEnd");
		m_onKeyUp = getParameter("OnKeyUp");
		m_onKeyDown = getParameter("OnKeyDown");
		m_uiEnable = getParameter("UIEnable");
		m_pickEnable = getParameter("PickEnable");
		m_gravity = getParameter("Gravity");
		m_gravityEnable = getParameter("GravityEnable");
		m_cameraCollisionEnable = getParameter("CameraCollisionEnable");
		m_headLight = getParameter("HeadLight");
		m_walkThroughMode = getParameter("WalkThroughMode");
		m_openLinkInSameWindow = getParameter("OpenLinkInSameWindow");
		glue = new Glue();
		// The document base is passed as "protocol,host,file", e.g.
		// "http,example.org,/dir/page.htm".
		glue.setDocBase(docBase.getProtocol() + "," +docBase.getHost() +","+docBase.getFile());

		// Only supplied parameters are forwarded, so Glue keeps its own defaults for the rest.
		if(m_uiEnable != null){
			glue.setProperty("UIEnable", m_uiEnable);
		}
		if(m_pickEnable != null){
			glue.setProperty("PickEnable", m_pickEnable);
		}
		if(m_gravity != null){
			glue.setProperty("Gravity", m_gravity);
		}
		if(m_gravityEnable != null){
			glue.setProperty("GravityEnable", m_gravityEnable);
		}
		if(m_cameraCollisionEnable != null){
			glue.setProperty("CameraCollisionEnable", m_cameraCollisionEnable);
		}
		if(m_headLight != null){
			glue.setProperty("HeadLight", m_headLight);
		}
		if(m_walkThroughMode != null){
			glue.setProperty("WalkThroughMode", m_walkThroughMode);
		}
		if(m_openLinkInSameWindow != null){
			glue.setProperty("OpenLinkInSameWindow", m_openLinkInSameWindow);
		}
	}

	public void SetObjectCollision(boolean bFlag) {glue.setObjectCollision(bFlag); }

	public void Redraw(){glue.redraw();}

	public void SetRotationIncrement(float ang) {glue.setRotationIncrement(ang);}

	public void SetObjectColor(String atr,int r,int g,int b){glue.setObjectColor(atr,r,g,b);}

	/**
	 * Treats the installed version as old when it compares lower than m_versionInfo, part by part
	 * as numbers, or cannot be read at all. It then asks the user through the page's confirm
	 * dialog, and opens the download page only if the user answers yes.
	 */
	public boolean checkVersion() {
		// if [Return]->[ false -> do not update ]  
		// if [Return]->[ true -> update ]                        
		String  dllVersion = "1.0.0.1";
		boolean isOldVersion = false;
		boolean	rtn = false;		// if [Return]-> false -> do not update 
									// if [Return]-> true -> update
		try{
			dllVersion = glue.getVersion();
			if (Version.parse(m_versionInfo).compareTo(Version.parse(dllVersion)) > 0){
				isOldVersion = true;
			}
		}
		catch(UnsatisfiedLinkError ex){
			// dll is missing
			isOldVersion = true;
		}
		catch(NoSuchMethodError ex){
			// old version 
			isOldVersion = true;
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
			isOldVersion = true;
		}

		// if dll is old update to latest
		if(isOldVersion){
			try {
				String msg[] = new String[1];
				msg[0] = " "+"Updated version of 3DX Player 2.5 is now\n "+"available. Go to download page now?\n\n "+"CURRENT VERSION: "+dllVersion+"\n "+"LATEST VERSION:  "+m_versionInfo+"\n\n "
						+"Sample Co., Ltd.\n";
				// The confirm result must read "true" to count as yes; a null result throws, is
				// caught below and leaves rtn false.
				String value = JSObject.getWindow(this).call("confirm",msg).toString();
				if (value.equals("true")){
					rtn = true;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			if (rtn){
				try{
					getAppletContext().showDocument(new URL(m_downloadURL), "_blank");		
				}
				catch(MalformedURLException e){
					e.printStackTrace();
				}
			}
		}
		return rtn;
	}

	public boolean GetObjectCollision() {return glue.getObjectCollision(); }

	public void stop()
	{
		// Nulling the reference without interrupting lets run finish its current sleep and then
		// leave its loop.
		m_animatorThread = null;
	}

	public void ZoomIn(){glue.zoomIn();}

	public void SetRotationAxis(int x,int y,int z){glue.setRotationAxis(x,y,z);}

	public void SetCameraPosition(float x, float y, float z){glue.setCameraPosition(x,y,z);}

	public void Add3DX(String sFilename,int x,int y){glue.add3DX(sFilename,x,y);}

	public void onLoad(){
		callJSFunc(m_onLoad, null);
	}
	
	public void Stop(){glue.stop();}

	public void Home(){glue.home();}

	public void ProjectionDistance(float dist){glue.projectionDistance(dist);}

	public void start()
	{
		// A fresh thread is created on each start; any earlier one stops because it no longer
		// matches the field.
		m_animatorThread = new Thread(this);
		m_animatorThread.start();
	}

	public float CameraPositionY(){return glue.cameraPositionY();}

	public float CameraRotationZ(){return glue.cameraRotationZ();}

	public void SetObjectLock(boolean bLock) {glue.setObjectLock(bLock);}

	public void SetBoundingBox(boolean bShowBoundingBox){glue.setBoundingBox(bShowBoundingBox);}

	public void onKeyDown(String[] parms){
		callJSFunc(m_onKeyDown, parms);
	}

	public void SetCameraHeight(float height){glue.setCameraHeight(height);}

	public float CameraPositionX(){return glue.cameraPositionX();}

	public boolean GetObjectLock() {return glue.getObjectLock();}

	public void paint(Graphics g) {
		// Later repaints draw nothing from this method.
		if(!m_loaded)
		{
			g.drawString("Loading....", 0, 18);
			m_loaded=true;
		}
	}
	
	public void SetAttributeTexture (String sAtr, String sTexfile){glue.setAttributeTexture(sAtr, sTexfile);}

	public void Straighten(){glue.straighten();}

	public void MoveCamera(float x, float y, float z){glue.moveCamera(x, y, z);}

	/**
	 * Describes the listed parameters (name, type, meaning) for the applet context.
	 */
	public String[][] getParameterInfo(){		
		String info[][] = {
			{"Filename"			, "String", "3DX Filename"},
			{"UIEnable"			, "String", "Show UI"},
			{"OnClick"			, "String", "Click Event Function"},
			{"OnKeyUp"			, "String", "KeyUp Event Function"},
			{"OnKeyDown"		, "String", "KeyDown Event Function"},
			{"OnLoad"			, "String", "Load Event Function"},
			{"OnCameraMove"		, "String", "CameraMove Event Function"},
			{"OnAnimationGroupEnd", "String", "AnimationGroupEnd Event Function"},
		};
		return info;
	}

	public void Print(){glue.print();}

	public void Capture(){glue.capture();}

	public void Pause(){glue.pause();}

	public void SetAntiAliasing(int aa){glue.setAntiAliasing(aa);}

	public void WalkThroughMode(int mode){glue.walkThroughMode(mode);}

	public void TranslationMode(int mode){glue.translationMode(mode);}

	public void SetCameraMode(int mode){glue.setCameraMode(mode);}

	public String GetSceneInfo(){return glue.getSceneInfo();}

	public void SetObjectSize(float w, float h, float d){glue.setObjectSize(w,h,d);}

	public void onClick(String[] parms){
		// Prints the handler name, or null, before the call.
		System.out.println(m_onClick);
		callJSFunc(m_onClick, parms);
	}

	public void PlayAnimationGroup(int ag){glue.playAnimationGroup(ag);}

	public void Play(){glue.play();}

  	public void ProjectionAngle(float ang){glue.projectionAngle(ang);}

  	public void SetObjectScale(float x, float y, float z){glue.setObjectScale(x,y,z);}

}
