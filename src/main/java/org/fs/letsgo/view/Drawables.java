/*
 * Holds base64-encoded images as enum constants and turns each into a BitmapDrawable on demand.
 * Each constant receives its encoded text through the constructor, which rejects null. decodeImage
 * decodes that text the first time it is called for a constant and stores the drawable in the
 * constant's cache field, so every later call on the same constant returns the same drawable
 * object. Because each enum constant is a single shared instance, that cached drawable is shared
 * across the whole app.
 */
package org.fs.letsgo.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;

import org.fs.letsgo.util.Dips;

/**
 * Drawables commonly used in LetsGO app
 * 
 * 
 */
public enum Drawables {

	INFO_CLOSE_BUTTON(
			"iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAHCElEQVR4Xq1XaUxUVxQ+82bBwVJwZHEktZEWBdeARNBoE61CsTFWCrg1NSqKCBhi9EfrUlGrrYi2wKhYbVUURaLFFRcKbizatDo2oha0lFaRKIvsAwyv372p0+e8hxjTL7mBmTn3nu+s91xVXV0dSeHo6EhHjx2jsvJy0uv1JHZ1kYODA5WVlRmfNTRMrqutDalvaAhqt1hcHj9+TF2iSEajkbQaTX3v3r1L+vTpc27mjBm3Ll+5crO5uZkmTphA2Ecjhg0jV1dXcnd3Jyk01D24Yktb28iSa9dWlJSUhFZVVRnwmQhKOdRqYnhYWUmAgQTBS+fgMPum2dwxYMCAI14DByb16tXL3NDYSBL0TEClUjFPOJvN5lX5+fnxFQ8eOOBwUms0pNHpFE757xir1Upld+9qseb81q9feF+D4chAL68VGo2mmhTwQghEWObi4kInTp70+Xrz5gxYHiBarVzp66Czs5MIIQwMDLyRkpKy3N3VNd8Z5zMDn0MgCRBDqq6unpKSmvpzcWFhAAS58tcFrCYB61pJiV9cfHxubW3tFEe93uZlvurr623CUP7uwujoW/l5eXoN4v9/otNiocAxY1qPZmcHOzk5Xe3o6CAGob29nfCBEXjji8TE/Uy52s7qTgjjAB7fnoAwMlm+pGAGXSsu1i+Ji0tDMutZBeEvCVX4pxZ58N2ePYsyMzPHCFotd42UOZKItu/YQchoTqYb8JK1wqDVa9ZQeESEjAQz7EROzshTp0+vcndz42UuDPL2Jg9398Hp6emfdyFpBEF4Qbmxf3+6fPEixSxeTCdzckiHQ0BCWTnIrVu/nhLXrqV9e/fSB6GhL5DghmHtTE9f/nt5+aCamhqi26WllJKW9g07AwxFuIovQa0WB/v4iJWVlaIU5y9cEHWQAdPnsnwf279m7Vrw6LLJNjY2ivCEqFKrbbJYXHZzUtL3yDmiQ4cP64LGjr1HRDKhuKVL+YH2OHvuHCdBarVN+arVqxVlD2ZmimqtlstJCYwOCqq9ffu2q9Da2jrq7r1776g0Glm8tptMlLx1qyz5QoKDKQfh0KrVPOafrVxJ6xITuYulQKwpZskSgkbpb7w0S+/c6ZObmxugSt+1a1v0okUJSmUHi4jlxVaQWBofT2oolIDfGdevX6evNm2SKT979ixFzJhBTc3NrMIUyxIeThZyjh9/i7VZBfCEFKB02bJllGYycUJSfBwWRps2bpQpP3f+PEXMnElNTU1cuRKYxwsKCjyFq4WFLazHdwcQ4C5LSEhgpSgjIdiRR5JSRGQkNeEC0qCkuwXC6uzs7CuMGD58ZJesrJQ9EY8wfJuSwnu8EnLh9rDwcGqE5VDeY8NCR/QSmPteBSpmKTYhYam7PS0tLdQMy1/1TCR3l/DrjRtmoWe2PNuXIKN3mEw8GZUQNn06ZWVlsQ2v1LbRWVuE98aPd7TCpT0pX4hOmJqaKom58hwRgRAcPHiQldBLSaA5EW7HQgGs/4LwS5VHLVxIO9LSZMov5OXR/owMLiclMRNJmMG+B4FuSPDfJk+a1CYgoY44GwxWBUGufH5UFKXv3Clze2FREUWi1ObOnatIYvasWXTgwAFSEckqpwu69Jg9hgwZclJACf7i7e19X7QLQyeUz1uwgHZBub3lRcXFNA3xrq+r465cALkDcDsgI7Fn925SiaKUIG9uPr6+dW5ubnnCKH//9sjw8DNK8Xz27BlZ7K5UjGn0EZTXPH3KSo17htk3b/58yjx0SNZJnzx5QkqYNnVqjmf//rUsEejRo0c+I/z8LEoXUkhoqIjxWmSA5aKH0Wi7CaWL33i4cHC5cVmEVly/YYNof8vCMvFtL6+WvPz8QZcuXyZ6CkvYVLQvI+NL1DoTlpEIj4wU0TZFVw8PmXIlEkeys8Xkbdv4XpS47NpGW//hcVUVe2uQqqKigrsbbwB9bHz8T5jZxkBYlg9afAerlHqALMFgCHe/wIZOuwFnUkiIOfvw4fe1Wm2NlcmyoUA6lMbExt66VFAgG0r5gZLDempcgGy08w8IaM3OygrG6+jq83bOp2LpWP5HRcUUJNSPhVeu6OC+V1Tacxf18/e3mEymsGFDh56BMTaSsrchcwsm1omLoqO3FBUV+cEMnu2vA4SOMaBJwcF/JyclxcDtpwwGA2vBNgKCXenxhAS3/AVRUaEYszLgLgs7iC2+qWeLbWN8P6ORddHMuNjYoL59+57C9CW7qDTdPangpurA0aM/RV4kl9+/v+LPiopIJKzWyroaWyzB1GpbWyVG7t9r29PTs8PX1/cEpqhs9JIsZhSW4i2peZklbXgJA2afwYM/mTNr1hY8JD4suHhxCDpgUFt7uwue6sTA3nsOOl097veScePGlb7p5HT6YVXVTbibhZOP8t3hH367GT7oszTaAAAAAElFTkSuQmCC"),;

	/**
	 * Base64 text of the image, set once in the constructor.
	 */
	private String value = null;
	/**
	 * Decoded drawable, which stays null until the first decodeImage call.
	 */
	private BitmapDrawable cache = null;

	Drawables(String value) {
		this.value = value;
		// The check runs after the assignment, but a null argument still aborts construction with
		// IllegalArgumentException, so a constant can never hold a null value.
		if (value == null)
			throw new IllegalArgumentException("Base64 image can not be null!");
	}

	public BitmapDrawable decodeImage(Context context) {
		
		if (cache == null) {
			DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			Dips.asIntPixels(metrics.xdpi, context);

			// Decoding with Base64.DEFAULT yields the raw image bytes, which the BitmapDrawable
			// constructor then reads from an in-memory stream.
			byte[] rawImageData = Base64.decode(value, Base64.DEFAULT);
			cache = new BitmapDrawable(new ByteArrayInputStream(
					rawImageData));
		}

		// Later calls skip decoding entirely, so the Context passed to them is not used.
		return cache;
	}

}
