/*
 * Base class for player plugins. It keeps the owning PanoPlayer, its Context, the current
 * PanoramaData and an option list, and offers empty hooks for enabling, disabling and receiving
 * images that subclasses override.
 */
package com.player.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.util.ImageBuffer;
import com.player.data.panoramas.PanoramaData;

import java.util.List;

public class Plugin {
	public PanoPlayer panoplayer;
	public PanoramaData panoramaData;
	public Context context;
	private List<OptionValue>  options;
	public boolean Scale3K = false;          //是否开启3K
	protected int pointSizeY = 0;        //建模视图点的数量
	
	//获得PanoPlayer实例
	public Plugin(PanoPlayer player)
	{
		// player must not be null, because its context is read right away.
		panoplayer = player;
		context = player.getContext();
	}
	
    public void setOptions(List<OptionValue>  options)
    {
        this.options = options;	   
    }
    
    public List<OptionValue>  getOptions()
    {
        return options;	   
    }
	
	public void SetPanoData(PanoramaData data)
	{
		panoramaData = data;
	}
	
	public PanoramaData getPanoData()
	{
		return panoramaData;
	}
	//开启插件  子类继承
	public void EnablePlugin()
	{
		
	}
	
	//暂停插件  子类继承
	public void DisablePlugin()
	{
		
	}
	
	//是否使用3K
	public void setScale3K(boolean scale)
	{
		Scale3K = scale;
	}
	
	/**
	 * The count is kept in the protected pointSizeY so that subclasses can read it.
	 */
	public void setModelPointcount(int pointcount)
	{
		pointSizeY = pointcount;
	}
	
	//设置Bitmap图片；
	public void setShowImage(Bitmap bitmap)
	{
		
	}
	
	//设置图片缓冲
	public void setShowImage(ImageBuffer buf)
	{
		
	}
}
