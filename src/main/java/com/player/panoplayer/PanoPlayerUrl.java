/*
 * Collects one source for a panorama scene description and turns it into ManagerData on request.
 * The Set*Url methods fill one of three XML format strings with preview URL, image type and image
 * URL, and each call overwrites xmlstring. setXmlContent stores raw XML, setXmlUrl stores a remote
 * XML address and setManagerData stores a ready result. ParserManagerData uses the first source
 * that is set, in the order XML string, XML URL, ManagerData, and passes basePath to the parser,
 * so setBasePath must be called before parsing. The static filterUrl helpers put a base path in
 * front of URLs.
 */
package com.player.panoplayer;

import android.text.TextUtils;

import com.player.parser.XmlDataParser;
import com.player.util.UrlLoader;
import com.player.data.ManagerData;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.Preview;

public class PanoPlayerUrl {
	
	private ManagerData managerData;
	private  String xmlurl = "";
	private  String xmlstring;
	private  String xmltemplate = "";              //xml模板示例
	private  String PanoPlayer_360 = "";           //360示例
    private  String PanoPlayer_360Wangle = "";     //xml示例
	String basePath;
	public PanoPlayerUrl()
	{
		// Each template has three %s slots, in the order preview URL, image type, image URL, which
		// matches the argument order in the build*Xml methods.
		xmltemplate += "<DetuVr>";
		xmltemplate += "   <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>";
		xmltemplate += "   <scenes>";
		xmltemplate += "   \t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   >";
		xmltemplate += "        <preview url=\"%s\" type=\"CUBESTRIP\" />";
		xmltemplate += "        <image type=\"%s\" url=\"%s\" >";
		xmltemplate += "        </image> ";
		xmltemplate += "   \t</scene>";
		xmltemplate += "   </scenes>";
		xmltemplate += "</DetuVr>";
		
		// The 360 variant fixes the image rotation and a limited fisheye view range. Only preview,
		// type and URL come from the format arguments.
		PanoPlayer_360 = "<DetuVr> <settings init=\"pano1\" initmode=\"default\" enablevr=\"false\"  title=\"\" /><scenes>\t<scene name=\"pano1\"  title=\"\" thumburl=\"\"   ><preview url=\"%s\" type=\"CUBESTRIP\" /><image type=\"%s\" url=\"%s\" rz=\"-90\" ry=\"-90\" device=\"360\" /><view hlookat=\"-90\" hlookatmin=\"-170\" hlookatmax=\"-10\" vlookat=\"0\" vlookatmin=\"-50\" vlookatmax=\"50\" fov=\"65\" fovmin=\"20\" fovmax=\"95\" gyroEnable=\"false\" viewmode=\"fisheye\" /> </scene></scenes></DetuVr>";
		
		PanoPlayer_360Wangle="<DetuVr> <settings init=\"pano1\" initmode=\"default\" enablevr=\"false\"  title=\"\"/><scenes><scene name=\"pano1\"  title=\"\"    thumburl=\"\"   ><preview url=\"%s\" type=\"\" /><image type=\"%s\" url=\"%s\" a=\"0.0250\" b = \"0.0\" c = \"-0.195\" d = \"1.1\" ></image> </scene></scenes></DetuVr>";
	}
	
	public  void setBasePath(String path)
	{
		basePath = path;
	}
	
	/**
	 * Cube, sphere and video sources share the general template and differ only in the type
	 * attribute.
	 */
	public  void SetCubeUrlImage(String url,String previewUrl)
	{
		Image image = new Image();
		image.url = url;
		image.type = "cube";
		Preview preview = new Preview();
		preview.url = previewUrl;
		buildTemplateXml(image, preview);
	}
	
	public  void SetSphereUrlImage(String url,String previewUrl)
	{
		Image image = new Image();
		image.url = url;
		image.type = "sphere";
		Preview preview = new Preview();
		preview.url = previewUrl;
		buildTemplateXml(image, preview);
	}
	
	/**
	 * Wide-angle image and video use the third template with an empty preview URL, so the preview
	 * url attribute renders as an empty string.
	 */
	public  void SetWImageUrl(String url)
	{
		Image image = new Image();
		image.url = url;
		image.type = "wangle";
		Preview preview = new Preview();
		preview.url = "";
		buildWangleXml(image, preview);
	}
	
	public  void SetWVideoUrl(String url)
	{
		Image image = new Image();
		image.url = url;
		image.type = "wvideo";
		Preview preview = new Preview();
		preview.url = "";
		buildWangleXml(image, preview);
	}
	
	public  void SetVideoUrlImage(String url,String previewUrl)
	{
		Image image = new Image();
		image.url = url;
		image.type = "video";
		Preview preview = new Preview();
		preview.url = previewUrl;
		buildTemplateXml(image, preview);
	}
	
	/**
	 * Both 360 setters leave the preview empty and differ only in type: video here, sphere in
	 * Set360ImageUrl.
	 */
	public  void Set360VideoUrl(String url)
	{
		Image image = new Image();
		image.url = url;
		image.type = "video";
		Preview preview = new Preview();
		preview.url = "";
		build360Xml(image, preview);
	}
	public  void Set360ImageUrl(String url)
	{
		Image image = new Image();
		image.url = url;
		image.type = "sphere";
		Preview preview = new Preview();
		preview.url = "";
		build360Xml(image, preview);
	}

	private void build360Xml(Image image, Preview preview) {
		// String.format fills the %s slots left to right, and a null argument is rendered as the
		// text null.
		xmlstring = String.format(PanoPlayer_360, preview.url,image.type, image.url);
	}

	private void buildTemplateXml(Image image, Preview preview) {
		xmlstring = String.format(xmltemplate, preview.url,image.type, image.url);
	}
	private void buildWangleXml(Image image, Preview preview) {
		xmlstring = String.format(PanoPlayer_360Wangle, preview.url,image.type, image.url);
	}
	
	/**
	 * A non-empty value here takes precedence over any XML URL or ManagerData in
	 * ParserManagerData.
	 */
	public void  setXmlContent(String xmlstring) {
		this.xmlstring = xmlstring;
	}
	public  void setXmlUrl(String xmlurl) {
		this.xmlurl = xmlurl;
	}
	
	public void setManagerData(ManagerData data)
	{
		this.managerData = data;
	}
	
	public static class PanoPlayerParserCallBack
	{
		public void Success(ManagerData data)
		{}
	}
	
	public void ParserManagerData(final PanoPlayerParserCallBack callback)
	{
		// An empty string counts as absent, so a URL set with setXmlUrl has no effect while
		// xmlstring is non-empty. Every branch invokes the callback, with null if nothing was set.
		if (!TextUtils.isEmpty(xmlstring)) {
			callback.Success((new XmlDataParser()).parse(xmlstring, basePath));
		}
		else if (!TextUtils.isEmpty(xmlurl)) {
			// In this branch the result arrives through UrlLoader's own callback, so its timing
			// depends on UrlLoader. basePath is read when that callback runs, not when
			// ParserManagerData was called.
			UrlLoader.load(xmlurl, new UrlLoader.LoadCallback()
			{
				@Override
				public void Success(String xmlstring) {
					ManagerData data = new XmlDataParser().parse(xmlstring, basePath);
					callback.Success(data);
				}
			});
		}
		else if (managerData != null) {
			callback.Success(managerData);
		}
		else
		{
			callback.Success(null);
		}
	}
	

	  public static final String filterUrl(String urlOrg, String basePath)
	  {
	    if (((urlOrg.startsWith("/")) || (urlOrg.startsWith("\\")))) {
	      return basePath + urlOrg;
	    }
	    return urlOrg;
	  }


	  /**
	   * Unlike the other overload, this one puts the base in front of any URL whenever managerData
	   * has a non-empty basePath, without checking the URL's form.
	   */
	  public static final String filterUrl(ManagerData managerData, String urlOrg)
	  {
	    if ((managerData != null) && (!TextUtils.isEmpty(managerData.basePath)))
	    {
	      String base = managerData.basePath;
	      urlOrg = base + urlOrg;
	    }
	    return urlOrg;
	  }
	
}
