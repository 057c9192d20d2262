/*
 * Turns an ItemRequest into a ResolvedItem through one resolve call.
 */
package unnamed;

public interface ItemResolver {
    ResolvedItem resolve(ItemRequest request);
}
