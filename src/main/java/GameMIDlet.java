import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	GameCanvas        canvas;// 主画布
	Thread            thread;  //屏幕刷新线程
	//　刷新频率
	static final short initialInterval = 50;//默认刷新间隔
	static short sleepInterval = initialInterval; //刷新间隔
	static int 		  frameCount;              //帧计数器
	static GameMIDlet  instance;

	/**
	 * The refresh thread starts here, before startApp, so repaints can begin before the canvas is
	 * shown.
	 */
	public GameMIDlet() {
		canvas = new GameCanvas();
		instance = this;
		thread = new Thread(this);
		thread.start();
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// Ends the refresh thread's loop.
		thread = null;
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Clearing the instance makes a second exitApp call throw NullPointerException.
		instance = null;
	}
	public void openUrl(){
		try {
			platformRequest("http://portal.example/more");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	// 该线程用于刷新屏幕
	public void run() {
		// Runs until destroyApp. Exceptions are swallowed so that one failed repaint does not stop
		// the frame counter.
		while (thread != null) {
			try {
				thread.sleep(sleepInterval);
				((Canvas) canvas).repaint();
				frameCount ++;
			} catch (Exception e) {
			}
		}
	}
}
