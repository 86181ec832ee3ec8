package browse;

/**
 * One song the media server offers: the id and file picked on the phone, and the DIDL-Lite fields
 * of a Browse answer. Strings start as "".
 */
public final class BrowseItem {
	public String id = "";
	public String filename = "";
	public String title = "";
	public String artist = "";
	public String parentId = "";
	public String childCount = "";
	public String restricted = "";
	/** The server's address, "http://ip:port/"; the song's url is this plus "selected_mp3_song_" + id + ".mp3". */
	public String baseUrl = "";
	public String fileSuffix = "";
	public String protocolInfo = "";
	public String upnpClass = "";
	/** Set when a playlist entry is picked, so that its file is sent from the start. */
	public boolean newSelection = false;
	public int posCount = 0;
}
