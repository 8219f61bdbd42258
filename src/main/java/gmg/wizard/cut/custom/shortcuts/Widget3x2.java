/*
 * Gives WidgetActivity width 214 and height 142 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget3x2 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 214;
	}
	
	@Override
	public int getHeight()
	{
		return 142;
	}
	
}
