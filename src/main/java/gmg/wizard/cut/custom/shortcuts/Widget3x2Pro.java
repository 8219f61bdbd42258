/*
 * Adds nothing to WidgetProvider, so it keeps the inherited onUpdate behaviour.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget3x2Pro extends WidgetProvider {

}
