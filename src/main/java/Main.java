import app.BaseHandler;

public class Main extends BaseHandler {
	
	private static final boolean DEBUG=false;
	
	public static int state;
	
	public static void main(long seed)
	{
		try
		{
			BaseHandler applet = new BaseHandler();
			applet.run(seed);
		}
		catch (Throwable e)
		{
		}
	}
	
	public static void exit()
	{
		BaseHandler.exit2();
	}
}
