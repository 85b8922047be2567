package zendaria;

/**
 * Receives one matched rule. id is that rule's key from the server response, parsed as an int.
 */
public interface RCHandle {
    int onResult(int id, String description, String conditions, String results, String details);
}
