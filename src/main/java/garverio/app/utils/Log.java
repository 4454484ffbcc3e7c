/*
 * Wraps android.util.Log with printf-style formatting. Because enabled is the constant false,
 * every method returns 0 without formatting or logging.
 */
package garverio.app.utils;

public class Log {

	private static final String EMPTY = "";
	private static final Boolean enabled = false;
	
	public static int v(String tag, String format, Object... args){
		if(!enabled){
			return 0;
		}
		return android.util.Log.v(tag, format(format, args));
	}
	public static int i(String tag, String format, Object... args){
		if(!enabled){
			return 0;
		}
		return android.util.Log.i(tag, format(format, args));
	}
	public static int e(String tag, String format, Object... args){
		if(!enabled){
			return 0;
		}
		return android.util.Log.e(tag, format(format, args));
	}
	public static int d(String tag, String format, Object... args){
		if(!enabled){
			return 0;
		}
		return android.util.Log.d(tag, format(format, args));
	}
	
	private static String format(String format, Object... args)
	{
		String buffer = null;
		try{
			// A null format becomes EMPTY. If formatting throws, for example on a mismatched
			// specifier, it falls back to EMPTY instead of passing the exception on.
			buffer = String.format(format == null ? EMPTY : format, args);
		}catch(RuntimeException e)
		{
			buffer = String.format(EMPTY, format);
		}
		return buffer;
	}
}
