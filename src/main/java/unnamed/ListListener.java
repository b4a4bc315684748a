package unnamed;

/**
 * Receives the choices made in a ListScreen, as the screen's title and the chosen item's text.
 */
public interface ListListener
{
    void handleCommand(String menuId, String item);
}
