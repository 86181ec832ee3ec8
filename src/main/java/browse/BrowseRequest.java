package browse;

/**
 * The arguments of a ContentDirectory Browse request, and the item its answer describes.
 */
public final class BrowseRequest {
	public String objectId = "";
	public String browseFlag = "";
	public String filter = "";
	public String startingIndex = "";
	public String requestedCount = "";
	public String sortCriteria = "";
	public BrowseItem item = null;
}
