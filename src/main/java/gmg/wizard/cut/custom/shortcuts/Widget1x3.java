/*
 * Gives WidgetActivity width 72 and height 214 for Main's icon extras.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget1x3 extends WidgetActivity {
	
	@Override
	public int getWidth()
	{
		return 72;
	}
	
	@Override
	public int getHeight()
	{
		return 214;
	}
	
}
