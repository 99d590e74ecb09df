// Stand-in of the desktop framework's event: the argument of the handlers.
package zalmeno.desktop;

public class Event {
}
