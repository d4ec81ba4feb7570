package com.talribex.favorites;

/**
 * Interface for an object that can be a node
 */
public interface FavoritesDatabaseObject {

	/**
	 * Separates the components
	 */
	public static final String COMPONENT_SEPARATOR_STR = "###";

	/**
	 * A FavoritesNode type code, such as FavoritesNode.TYPE_TOPIC.
	 */
	public int getType();
	/**
	 * Components joined by COMPONENT_SEPARATOR_STR; the first is a server id.
	 */
	public String getUserObject();
}
