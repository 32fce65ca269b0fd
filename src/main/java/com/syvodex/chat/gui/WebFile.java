package com.syvodex.chat.gui;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a configuration file line by line. A name that parses as a URL (file:, http:, jar: ...)
 * is opened as one, any other name as a local file. A file that can't be opened throws.
 */
public class WebFile extends BufferedReader {

	public WebFile(String name) throws IOException {
		super(new InputStreamReader(open(name)));
	}

	private static InputStream open(String name) throws IOException {
		try {
			return new URL(name).openStream();
		} catch (MalformedURLException e) {
			return new FileInputStream(name);
		}
	}
}
