package com.torvivel.id2.api;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Parser {

	/**
	 * Parses the identify response XML into a SongInfo. On any failure it returns a new SongInfo
	 * whose error holds the input text and the exception message.
	 */
	public static SongInfo parse(String data) {
		SongInfo iSongInfo;
		try {
			// get a factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser reports
			spf.setNamespaceAware(true);
			// get a new instance of parser
			SAXParser sp;
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never load external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// create customized handler for the parser
			XMLContentHandler iContentHandlerImpl = new XMLContentHandler();
			xr.setContentHandler(iContentHandlerImpl);
			xr.parse(new InputSource(new StringReader(data)));
			iSongInfo = iContentHandlerImpl.getParsedData();
		} catch (Exception e) {
			iSongInfo = new SongInfo();
			iSongInfo.error = "Parser Error INPUT: " + data + e.getMessage();
		}
		return iSongInfo;
	}
	
	/**
	 * Only imageUrl and releseId are copied from the lookup into input, and input itself is
	 * returned. On failure a fresh SongInfo carrying only the error is returned instead, without
	 * the fields of input.
	 */
	public static SongInfo parse7digital(String data, SongInfo input) {
		SongInfo iSongInfo;
		try {
			// get a factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser reports
			spf.setNamespaceAware(true);
			// get a new instance of parser
			SAXParser sp;
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never load external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// create customized handler for the parser
			XML7DigitalHandler i7DigitalHandlerImpl = new XML7DigitalHandler(input);
			xr.setContentHandler(i7DigitalHandlerImpl);
			xr.parse(new InputSource(new StringReader(data)));
			SongInfo iSongInfotemp = i7DigitalHandlerImpl.getParsedData();
			input.imageUrl = iSongInfotemp.imageUrl;
			input.releseId = iSongInfotemp.releseId;
			iSongInfo = input;
		} catch (Exception e) {
			iSongInfo = new SongInfo();
			iSongInfo.error = "Parser Error INPUT: " + data + e.getMessage();
		}
		return iSongInfo;
	}

}
