package com.bravalio.platform.android.helper;

/**
 * A node of the help tree: a Menu or a Document. parentMenu is null for the root menu, and
 * siblingsNo is the node's index in its parent's list.
 */
public abstract class DocumentObject
{
	private String title = "";
	private Menu parentMenu = null;
	private int siblingsNo = 0;
	protected int articleId = -1;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setParentMenu(Menu parentMenu)
	{
		this.parentMenu = parentMenu;
	}

	public Menu getParentMenu()
	{
		return parentMenu;
	}

	public void setSiblingsNo(int siblingsNo)
	{
		this.siblingsNo = siblingsNo;
	}

	public int getSiblingsNo()
	{
		return siblingsNo;
	}
}
