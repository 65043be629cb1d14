package com.pc.child.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The files that the seed's URLs name (http://localhost:PORT/files/...): documents, photos and
 * memory images. Each is a small placeholder made from its name: a PNG or JPEG of one colour, a
 * one-page PDF, or a line of text. A path that no seed URL names answers 404.
 */
final class FilesEndpoints {
	static final String FILES = "/files/";

	/** Answers a GET under FILES; false for any other path (left to the JSON endpoints). */
	static boolean serve(SchoolServer s, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.startsWith(FILES))
			return false;
		boolean named = named(s.data(), path);
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = !named ? "text/plain; charset=utf-8" : ext.equals("png") ? "image/png"
				: ext.matches("jpe?g") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
				: "text/plain; charset=utf-8";
		byte[] body = named ? placeholder(path) : ("No file " + path).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(named ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		return true;
	}

	/** True when some string in the data is a URL ending with this path. */
	private static boolean named(Object node, String path) {
		if (node instanceof String)
			return ((String) node).startsWith("http") && ((String) node).endsWith(path);
		if (node instanceof JSONObject) {
			for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext();)
				if (named(((JSONObject) node).opt(keys.next()), path))
					return true;
		}
		if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++)
				if (named(((JSONArray) node).opt(i), path))
					return true;
		}
		return false;
	}

	private static byte[] placeholder(String path) throws IOException {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("png") || ext.matches("jpe?g")) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Color colour = new Color(path.hashCode() & 0xFFFFFF);
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					image.setRGB(x, y, colour.getRGB());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, ext.equals("png") ? "png" : "jpg", bytes);
			return bytes.toByteArray();
		}
		if (ext.equals("pdf")) {
			String text = "Placeholder " + path.replaceAll("[()\\\\]", "");
			String stream = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
			String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>",
					"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents 4 0 R"
							+ " /Resources << /Font << /F1 5 0 R >> >> >>",
					"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
					"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
			StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
			int[] offsets = new int[objects.length];
			for (int i = 0; i < objects.length; i++) {
				offsets[i] = pdf.length();
				pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
			}
			int xref = pdf.length();
			pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
			for (int offset : offsets)
				pdf.append(String.format("%010d 00000 n \n", offset));
			pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
					.append(xref).append("\n%%EOF\n");
			return pdf.toString().getBytes(StandardCharsets.US_ASCII);
		}
		return ("Placeholder " + path + "\n").getBytes(StandardCharsets.UTF_8);
	}
}
