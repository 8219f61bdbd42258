/*
 * Adds nothing to WidgetProvider, so it keeps the inherited onUpdate behaviour.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget1x4Pro extends WidgetProvider {

}
