/*
 * Describes a license type by name, a category-title flag and free-text comments.
 */
package ro.prinezo.licensing.noarch;

public class LicenseTypeBean {
	private String name;
	private boolean categoryTitle;
	private String comments;

	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public boolean isCategoryTitle() {
		return categoryTitle;
	}
	public void setCategoryTitle(boolean categoryTitle) {
		this.categoryTitle = categoryTitle;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		// Gives the name alone when comments are null or blank. Otherwise, e.g. "Pro" with
		// "annual" gives "Pro (annual)".
		return this.name+(comments==null||comments.trim().length()<=0?"":" ("+this.comments+")");
	}
}
