/*
 * Renders a Throwable and each stack frame as newline-separated text; a null throwable or a null
 * trace array gives null.
 */
package app.storage;

public class ExceptionUtil {

	public static String getStackTraceString(Throwable tr)
	{
		if(tr==null)
		{
			return null;
		}

		StringBuilder sb=new StringBuilder();

		sb.append(tr.toString()+"\n");
		StackTraceElement[] trace=tr.getStackTrace();
		if (trace==null) {
			return null;
		}
		for (int i = 0; i < trace.length; i++) 
		{
			// Null frames are skipped rather than printed.
			if(trace[i]!=null)
			{
				sb.append(trace[i].toString()+"\n");
			}
		}
		return sb.toString();		
	}
}
