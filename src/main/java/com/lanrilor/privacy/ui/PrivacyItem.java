/*
 * Holds the title, subtitle and icon resource id of one row; the list fragments fill it from
 * config content, and the item adapters read it when binding.
 */
package com.lanrilor.privacy.ui;

public class PrivacyItem
{

  private String title;

  private String subtitle;

  private int iconRes;

  public int getIconRes()
  {
    return iconRes;
  }

  public String getSubtitle()
  {
    return subtitle;
  }

  public String getTitle()
  {
    return title;
  }

  public void setIconRes(int iconRes)
  {
    this.iconRes = iconRes;
  }

  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }
}
