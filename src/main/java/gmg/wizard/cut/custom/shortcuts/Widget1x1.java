/*
 * Gives WidgetActivity width 72 and height 72, the same as its own defaults.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget1x1 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 72;
	}
	
	@Override
	public int getHeight()
	{
		return 72;
	}
	
}
