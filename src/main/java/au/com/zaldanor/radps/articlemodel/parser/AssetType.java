package au.com.zaldanor.radps.articlemodel.parser;

/**
 * Kind of an asset file as given by the {@code type} attribute of the article and overlays XML:
 * "raster" (a bitmap image) or "pdf" (a vector page).
 */
public enum AssetType {
	RASTER("raster"),
	PDF("pdf");

	private String _name;

	private AssetType(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}

	/**
	 * Matches exactly and case-sensitively against toString(); unknown values throw
	 * IllegalArgumentException.
	 */
	public static AssetType fromString(String value) {
		if (value != null) {
			for (final AssetType t : values()) {
				if (value.equals(t.toString())) {
					return t;
				}
			}
		}
		throw new IllegalArgumentException("Unknown asset type");
	}
}
