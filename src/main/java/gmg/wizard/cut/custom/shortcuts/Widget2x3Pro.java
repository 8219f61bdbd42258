/*
 * Adds nothing to WidgetProvider, so it keeps the inherited onUpdate behaviour.
 */
package gmg.wizard.cut.custom.shortcuts;

public class Widget2x3Pro extends WidgetProvider {

}
