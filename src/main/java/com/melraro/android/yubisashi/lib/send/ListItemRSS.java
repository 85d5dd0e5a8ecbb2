/*
 * Mutable holder for one shop entry from an RSS feed: image resource id, shop name, comment,
 * detail, URL, RSS id, date text and a read flag. Each field has its own getter and setter.
 */
package com.melraro.android.yubisashi.lib.send;

public class ListItemRSS {

	private int m_imageID;
	private String m_shopName;
	private String m_shopComment;
	private String m_shopDetail;
	private String m_shopURL;
	private String m_shopRSSID;
	private String m_shopDate;
	private boolean m_ReadFlg;

	/**
	 * Only the image id is set here, to 0; the string fields start null and the read flag false.
	 */
	public ListItemRSS() 
	{
		m_imageID = 0;
	}

	public int GetImageID() 
	{
		return m_imageID;
	}

	public void SetImageID(int nValue) 
	{
		m_imageID = nValue;
	}

	public String GetShopName() 
	{
		return m_shopName;
	}

	public void SetShopName(String szValue) 
	{
		m_shopName = szValue;
	}

	public String GetShopComment() 
	{
		return m_shopComment;
	}

	public void SetShopComment(String szValue) 
	{
		m_shopComment = szValue;
	}

	public String GetShopDetail() 
	{
		return m_shopDetail;
	}

	public void SetShopDetail(String szValue) 
	{
		m_shopDetail = szValue;
	}

	public String GetShopURL() 
	{
		return m_shopURL;
	}

	public void SetShopURL(String szValue) 
	{
		m_shopURL = szValue;
	}
	public String GetRSSID() 
	{
		return m_shopRSSID;
	}

	public void SetRSSID(String szValue) 
	{
		m_shopRSSID = szValue;
	}
	
	public String GetDate() 
	{
		return m_shopDate;
	}

	public void SetDate(String szValue) 
	{
		m_shopDate = szValue;
	}
	
	/**
	 * False until SetReadFlg is called with true.
	 */
	public boolean GetReadFlg() 
	{
		return m_ReadFlg;
	}

	public void SetReadFlg(boolean szValue) 
	{
		m_ReadFlg = szValue;
	}

}
