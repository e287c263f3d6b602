package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.model.Tile;

/**
 * Helps keep track of the loading state of fixed layout tiles.
 */
public class FixedLayoutTileHelper {

	/**
	 * Starts at NONE. Only setLoadState changes it, and any order of states is accepted.
	 */
	private TileLoadState _loadState = TileLoadState.NONE;

	public final Tile tile;

	public FixedLayoutTileHelper(Tile tile) {
		this.tile = tile;
	}

	public TileLoadState getLoadState() {
		return _loadState;
	}

	public static enum TileLoadState {
		NONE,
		TILE_ASSETS_AND_OVERLAYS
	}

	public void setLoadState(TileLoadState state) {
		_loadState = state;
	}


}
