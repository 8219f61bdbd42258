/*
 * Adds nothing to WidgetProvider, so it keeps the inherited onUpdate behaviour.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget1x3Pro extends WidgetProvider {

}
