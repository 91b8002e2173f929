package com.torvivel.id2.api;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XML7DigitalHandler extends DefaultHandler {
	private boolean release = false;
	private boolean image = false;
	private SongInfo iSongInfo = new SongInfo();

	public XML7DigitalHandler(SongInfo si) {
		iSongInfo = si;
	}

	public SongInfo getParsedData() {
		return iSongInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		// This replaces the SongInfo passed to the constructor, so results land in a fresh object.
		// Read them through getParsedData, not the argument.
		this.iSongInfo = new SongInfo();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * Gets be called on opening tags like: <tag> Can provide attribute(s), when
	 * xml was like: <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("release")) {
			release = true;
			iSongInfo.releseId = atts.getValue("id");

		} else if (localName.equals("image")) {
			image = true;
			iSongInfo.imageUrl = "";
		}
	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("release")) {
			release = false;

		} else if (localName.equals("image")) {
			image = false;
		}
	}

	/**
	 * Gets be called on the following structure: <tag>characters</tag>
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		if (image) {
			// SAX may deliver one element's text across several characters calls, so this
			// appends; startElement empties imageUrl, so it holds the last image element's text.
			iSongInfo.imageUrl += new String(ch, start, length);
		}
	}
}
