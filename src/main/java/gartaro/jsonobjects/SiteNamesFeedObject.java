/*
 * Holds parallel arrays of site names, Latin names and URLs, one index per site.
 */
package gartaro.jsonobjects;

public class SiteNamesFeedObject {
	public String sitename[];
	public String sitenamelatin[];
	public String url[];
	
	public SiteNamesFeedObject(int count){
		sitenamelatin = new String[count];
		sitename = new String[count];
		url = new String[count];
	}
	
}
