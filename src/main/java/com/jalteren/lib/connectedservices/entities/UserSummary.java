package com.jalteren.lib.connectedservices.entities;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UserSummary: is an entity object from a connected service. It provides access 
 * to the categorized settings of the Services user account
 * 
 * 
 * Currently information on configured user routes
 */
public class UserSummary extends CsEntity
{
	/**
	 * The category identifier for the route configuration
	 */
	public static final String CATEGORY_CUSTOM_ROUTES = "CustomRoutes";
	
	/**
	 * Map that contains ID -> setting text mappings of the configured routes
	 */
	public HashMap<String, String> customRoutes = new HashMap<String, String>();
	
	@Override
	public EntityXmlParser getXmlParser() 
	{
		return new XmlParser();
	}
	
	/**
	 * Custom parser for the UserSummary Object.
	 */
	public static class XmlParser extends CsEntity.EntityXmlParser
	{
		private final String ELEM_CATEGORY			= "Category";
		private final String ELEM_SETTING	= "Setting";
		private final String ATTR_NAME 		= "name";
		private UserSummary userSummary;
		private StringBuilder routeStringBuilder;
		private String CRID;
		/**
		 * True from the start to the end of the CustomRoutes category. Settings outside it are
		 * ignored.
		 */
		private boolean customRoutesCategoryParse = false;
		
		public XmlParser()
		{
			userSummary = new UserSummary();
		}
		
		@Override
		public CsEntity getCsEntity()
		{
			return userSummary;
		}

		@Override
		public ResultArrayList getCsEntityList()
		{
			ResultArrayList CsEntityList = new ResultArrayList();
			CsEntityList.add(userSummary);
			return CsEntityList;
		}
		
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException 
		{
			super.startElement(uri, localName, name, attributes);
			
			if(localName.equals(ELEM_CATEGORY))
			{
				// A Category element must carry a name attribute, because the result of getValue
				// is compared directly.
				if(attributes.getValue(ATTR_NAME).equals(CATEGORY_CUSTOM_ROUTES))
				{
					customRoutesCategoryParse = true;
				}
			}
			if(localName.equals(ELEM_SETTING) && customRoutesCategoryParse )
			{
				// Each setting starts a fresh buffer, keyed by its name attribute.
				CRID = new String(attributes.getValue(ATTR_NAME));
				routeStringBuilder = new StringBuilder();
			}
			
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);
			
			if(customRoutesCategoryParse)
			{
				if(localName.equals(ELEM_SETTING) && CRID != null)
				{
					// A repeated setting name replaces the earlier text. Clearing CRID keeps a
					// later end tag from storing the same entry again.
					userSummary.customRoutes.put(CRID, routeStringBuilder.toString());
					CRID = null;
				}
				else if(localName.equals(ELEM_CATEGORY))
				{
					// Closing the category ends collection.
					customRoutesCategoryParse = false;
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException 
		{
			super.characters(ch, start, length);
			// text can arrive inside the category before the first setting has started
			if(customRoutesCategoryParse && routeStringBuilder != null)
			{
				// SAX may deliver one text node in several chunks, so the chunks are appended.
				routeStringBuilder.append(new String(ch, start, length));
			}
		}
	}

}
