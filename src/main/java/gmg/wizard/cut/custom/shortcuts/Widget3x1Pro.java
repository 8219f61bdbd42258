/*
 * Adds nothing to WidgetProvider, so it keeps the inherited onUpdate behaviour.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget3x1Pro extends WidgetProvider {

}
