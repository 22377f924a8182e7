/*
 * Holds a Context given at construction; it has no other behaviour.
 */
package and.mind.coon;

import android.content.Context;

public class Util {
	
	Context context;
	
	Util(Context context)
	{
		this.context = context;
	}

}
