/*
 * Bridges Java callers to the native NP3DX library that runs the 3D scene, its camera and the
 * objects in it. A static initializer loads the library once, when the class is initialized, and
 * every engine operation is declared as a private native method. Each public lowerCamelCase method
 * calls exactly one of those natives. Most of them pass their arguments through unchanged and
 * return the native result, so argument ranges and call-order rules are whatever the native side
 * enforces. Only load3dx and unload3dx add Java behaviour.
 */
package soltara;

/**
 * The class declares no fields, so no scene, camera or selection state is kept in Java between
 * calls, and nothing here checks or converts arguments.
 */
public class Glue {

   static {
      // The JVM maps this name to the platform file name and searches java.library.path. If the
      // file is missing, an UnsatisfiedLinkError is thrown during class initialization, and later
      // uses of Glue then fail with NoClassDefFoundError.
      System.loadLibrary("NP3DX");
   }

   /****************************************************************************

                             P R O T O T Y P E S

   ****************************************************************************/
   private native void Print();
   /**
    * Names, parameter types and return types of these natives must match what NP3DX exports for
    * soltara.Glue. Renaming one, changing its signature or moving the class to another package
    * makes its first call throw UnsatisfiedLinkError.
    */
   private native void load(String sFilename, int x, int y);
   private native void unload();
   private native void Add3DX(String sFilename, int x, int y);
   private native void Play();
   private native void Home();
   private native void Stop();
   private native void Pause();
   private native void MoveCamera(float x, float y, float z);
   private native void ZoomIn();
   private native void ZoomOut();
   private native void ZoomDefault();
   private native void ProjectionAngle(float ang);
   private native void ProjectionDistance(float dist);
   private native void GoForward(float dist);
   private native void TurnLeftRight(float dist);
   private native void RotateCameraView(float ang);
   /**
    * Each camera coordinate is fetched by a separate native call, so reading a full position or
    * rotation takes three crossings into native code rather than one snapshot.
    */
   private native float CameraPositionX();
   private native float CameraPositionY();
   private native float CameraPositionZ();
   private native float CameraRotationX();
   private native float CameraRotationY();
   private native float CameraRotationZ();
   private native void AddObject(String sFilename);
   private native void DeleteObject();
   private native void Straighten();
   private native void SetObjectTexture(String atr, String tex);
   private native void SetObjectColor(String atr, int r, int g, int b);
   private native void SetAttributeTexture(String atr, String tex);
   private native void SetAttributeColor(String atr, int r, int g, int b);
   private native void SetMoveAxis(int x, int y, int z);
   private native void SetRotationAxis(int x, int y, int z);
   private native void SetRotationIncrement(float ang);
   /**
    * The event comes back as a raw String, and this class does not parse it.
    */
   private native String GetEvent();
   private native void Redraw();
   private native void SetDocumentBase(String sDocBase);
   private native void DrawScene();
   private native void DeselectObject();
   private native void SetBoundingBox(boolean bShowBoundingBox);
   private native void SetEnvMapping(int env);
   private native void WalkThroughMode(int mode);
   private native void TranslationMode(int mode);
   private native void NavigationMode(int mode);
   private native void SetCameraPosition(float x, float y, float z);
   private native void SetCameraRotation(float x, float y, float z);
   private native void SetCameraMode(int mode);
   private native void Capture();
   private native void SetCameraHeight(float Height);
   private native void SetTopView(int mode);
   private native void SetProperty(String propName, String propValue);
   private native void DrawBox(int x, int y);
   private native void TurnObject(float x, float y, float z);
   private native String GetSceneInfo();
   private native String GetVersion();
   /**
    * Size and scale are read back as Strings but set with three floats, so callers must parse
    * whatever text format the native side produces.
    */
   private native String GetObjectSize();
   private native String GetObjectScale();
   private native void SetObjectSize(float w, float h, float d);
   private native void SetObjectScale(float x, float y, float z);
   /**
    * Collision and lock flags are paired boolean get/set natives, so a value set through a setter
    * can be read back with its getter.
    */
   private native boolean GetObjectCollision();
   private native void SetObjectCollision(boolean bFlag);
   private native void SetAntiAliasing(int aa);
   private native boolean GetObjectLock();
   private native void SetObjectLock(boolean bLock);
   private native void Speed(float fSpeed);
   private native void PlayAnimationGroup(int ag);
   private native void PlayAnimationFrame(int ag, int frno);

   /****************************************************************************

                             M E T H O D S

   ****************************************************************************/

   public int load3dx(String sFilename, int x, int y) {
      // The returned 0 is a constant because the native load returns void. The value therefore
      // says nothing about whether loading worked, and any failure can only appear as an exception
      // raised from native code.
      load(sFilename, x, y);
      return 0;
   }

   public void unload3dx() {
      unload();
      // This message is written to standard output only after the native unload returns normally.
      // If unload throws, nothing is printed.
      System.out.println("Glue:Unloaded");
   }

   public void add3DX(String sFilename, int x, int y) {
      Add3DX(sFilename, x, y);
   }

   public void play() {
      Play();
   }

   public void setDocBase(String sDocBase) {
      SetDocumentBase(sDocBase);
   }

   public void home() {
      Home();
   }

   public void stop() {
      Stop();
   }

   public void pause() {
      Pause();
   }

   public void moveCamera(float x, float y, float z) {
      MoveCamera(x, y, z);
   }

   public void zoomIn() {
      ZoomIn();
   }

   public void zoomOut() {
      ZoomOut();
   }

   public void zoomDefault() {
      ZoomDefault();
   }

   public void projectionAngle(float ang) {
      ProjectionAngle(ang);
   }

   public void projectionDistance(float dist) {
      ProjectionDistance(dist);
   }

   public void goForward(float dist) {
      GoForward(dist);
   }

   public void turnLeftRight(float dist) {
      TurnLeftRight(dist);
   }

   public void rotateCameraView(float ang) {
      RotateCameraView(ang);
   }

   public float cameraPositionX() {
      return CameraPositionX();
   }

   public float cameraPositionY() {
      return CameraPositionY();
   }

   public float cameraPositionZ() {
      return CameraPositionZ();
   }

   public float cameraRotationX() {
      return CameraRotationX();
   }

   public float cameraRotationY() {
      return CameraRotationY();
   }

   public float cameraRotationZ() {
      return CameraRotationZ();
   }

   public void addObject(String sFilename) {
      AddObject(sFilename);
   }

   public void deleteObject() {
      DeleteObject();
   }

   public void straighten() {
      Straighten();
   }

   public void setObjectTexture(String atr, String tex) {
      SetObjectTexture(atr, tex);
   }

   public void turnObject(float x, float y, float z) {
      TurnObject(x, y, z);
   }

   public void setObjectColor(String atr, int r, int g, int b) {
      SetObjectColor(atr, r, g, b);
   }

   public void setAttributeTexture(String atr, String tex) {
      SetAttributeTexture(atr, tex);
   }

   public void setAttributeColor(String atr, int r, int g, int b) {
      SetAttributeColor(atr, r, g, b);
   }

   public void setMoveAxis(int x, int y, int z) {
      SetMoveAxis(x, y, z);
   }

   public void setRotationAxis(int x, int y, int z) {
      SetRotationAxis(x, y, z);
   }

   public void setRotationIncrement(float ang) {
      SetRotationIncrement(ang);
   }

   /**
    * The event string is returned exactly as the native side supplies it, with no filtering or
    * buffering on the Java side.
    */
   public String getEvent() {
      return GetEvent();
   }

   public void redraw() {
      Redraw();
   }

   public void drawScene() {
      DrawScene();
   }

   public void deselectObject() {
      DeselectObject();
   }

   public void setBoundingBox(boolean bShowBoundingBox) {
      SetBoundingBox(bShowBoundingBox);
   }

   public void setEnvMapping(int env) {
      SetEnvMapping(env);
   }

   public void walkThroughMode(int mode) {
      WalkThroughMode(mode);
   }

   public void translationMode(int mode) {
      TranslationMode(mode);
   }

   public void navigationMode(int mode) {
      NavigationMode(mode);
   }

   public void setCameraPosition (float x, float y, float z) {
      SetCameraPosition(x,y,z);
   }

   public void setCameraRotation (float x, float y, float z) {
      SetCameraRotation(x,y,z);
   }

   public void setCameraMode (int mode) {
      SetCameraMode(mode);
   }

   public void capture() {
      Capture();
   }

   public void setCameraHeight(float Height) {
      SetCameraHeight(Height);
   }

   public void setTopView(int mode) {
      SetTopView(mode);
   }
   /**
    * The name and value go to native code as free-form strings, and no check is done here on which
    * property names exist or what values are allowed.
    */
   public void setProperty(String propName, String propValue) {
      SetProperty(propName, propValue);
   }
   public void drawBox(int x, int y) {
      DrawBox(x, y);
   }

   public String getSceneInfo() {
      return GetSceneInfo();
   }

   public String getVersion() {
      return GetVersion();
   }

   public void setObjectSize(float w, float h, float d) {
      SetObjectSize(w, h, d);
   }

   /**
    * Returns the native text as is, so its format is fixed by the native side and not by
    * setObjectSize.
    */
   public String getObjectSize() {
      return GetObjectSize();
   }

   public void setObjectScale(float x, float y, float z) {
      SetObjectScale(x, y, z);
   }
   
   public String getObjectScale() {
      return GetObjectScale();
   }
   
   public void setObjectCollision(boolean bFlag) {
      SetObjectCollision(bFlag);
   }

   /**
    * The flag is read from native code on every call and is not cached, so it reflects the current
    * native setting.
    */
   public boolean getObjectCollision() {
      return GetObjectCollision();
   }
   
   public void setObjectLock(boolean bLock) {
      SetObjectLock(bLock);
   }

   public boolean getObjectLock() {
      return GetObjectLock();
   }

   public void print() {
      // Print is the only native that takes no arguments and returns nothing, and the wrapper adds
      // nothing to it.
      Print();
   }

   public void setAntiAliasing(int aa) {
      SetAntiAliasing(aa);
   }
   
   public void speed(float fSpeed)
   {
       // The speed factor is forwarded unchanged, and no range is checked in Java.
       Speed(fSpeed);
   }
   
   public void playAnimationGroup(int ag) {
      PlayAnimationGroup(ag);
   }
   
   /**
    * The group index and frame number are passed in the same order as the native signature, group
    * first, so swapping them would still compile but address a different frame.
    */
   public void playAnimationFrame(int ag, int frno) {
      PlayAnimationFrame(ag,frno);
   }

}
