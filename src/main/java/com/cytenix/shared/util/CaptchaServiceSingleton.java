/*
 * Holds one image captcha service, created eagerly when the class loads, so every caller of
 * getInstance shares that same instance.
 */
package com.cytenix.shared.util;

import com.octo.captcha.service.image.DefaultManageableImageCaptchaService;
import com.octo.captcha.service.image.ImageCaptchaService;

/**
 * creates and serves a unique ImageCaptchaService
 */
public class CaptchaServiceSingleton {
	private static ImageCaptchaService instance = new DefaultManageableImageCaptchaService();
	
	public static ImageCaptchaService getInstance(){
		return instance;
	}
}
