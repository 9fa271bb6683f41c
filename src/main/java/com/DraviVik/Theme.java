/*
 * Holds theme values in a string-keyed Hashtable: colors as Integer values, fonts as TextMetrics
 * values, and optional background settings. The constructor fills in default colors and one shared
 * font, and derives the static defaultSize from the view height. drawBackground renders an image
 * of the given size, either as a gradient line by line when "bg.gradient.type" is present or as a
 * white fill, then places the cover image by alignment bits. getColor and getFont read the table
 * and fall back to 0 or TextMetrics.reset().
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

import java.util.Hashtable;

public final class Theme {

    public static int defaultMargin = 10;
    public static int defaultSize = 30;
    public int gap = 1;
    public int borderWidth = 6;
    private Hashtable colors;
    private int offset = 0;
    private int cursor = Theme.defaultMargin;

    /**
     * Returns steps colors running from startColor toward endColor, with each ARGB channel
     * interpolated separately. Fewer than 3 steps give null. drawBackground indexes the result
     * without a null check, so a gradient over 2 or fewer pixels throws NullPointerException.
     */
    private static int[] buildGradient(int startColor, int endColor, int steps) {
        int startAlpha;
        int startRed;
        int startGreen;
        int startBlue;
        int endAlpha;
        int endRed;
        int endGreen;
        int endBlue;
        int[] gradient;
        int shiftedAlpha;
        int shiftedRed;
        int shiftedGreen;
        int shiftedBlue;
        int stepAlpha;
        int stepRed;
        int stepGreen;
        int stepBlue;
        int stepIndex;

        if (steps <= 2) {
            gradient = null;
        } else {
            gradient = new int[steps];
            startAlpha = startColor >>> 24;
            startRed = startColor >>> 16 & 255;
            startGreen = startColor >>> 8 & 255;
            startBlue = startColor & 255;
            endAlpha = endColor >>> 24;
            endRed = endColor >>> 16 & 255;
            endGreen = endColor >>> 8 & 255;
            endBlue = endColor & 255;
            gradient[0] = startColor;
            // per-step channel increments in 8.8 fixed point
            stepAlpha = ((endAlpha - startAlpha << 8) / (steps - 1));
            stepRed = ((endRed - startRed << 8) / (steps - 1));
            stepGreen = ((endGreen - startGreen << 8) / (steps - 1));
            stepBlue = ((endBlue - startBlue << 8) / (steps - 1));
            shiftedGreen = (startGreen << 8);
            shiftedAlpha = (startAlpha << 8);
            shiftedBlue = (startBlue << 8);
            shiftedRed = (startRed << 8);

            stepIndex = 0;
            while (stepIndex < steps - 1) {
                shiftedAlpha += stepAlpha;
                shiftedRed += stepRed;
                shiftedGreen += stepGreen;
                shiftedBlue += stepBlue;
                // Each channel's integer part sits in bits 8 to 15 of its accumulator. The shifts
                // move alpha to bits 24–31, red to 16–23 and green to 8–15, and blue drops to 0–7.
                gradient[stepIndex + 1] =
                        ((shiftedAlpha << 16) & 0xff000000) |
                        ((shiftedRed << 8) & 0xff0000) |
                        (shiftedGreen & 0xff00) |
                        (shiftedBlue >>> 8);
                stepIndex++;
            }
        }

        return gradient;
    }

    public Theme() {
        Hashtable themeValues;
        Integer blackValue;
        Integer whiteValue;
        Integer greenValue;
        Integer blueValue;
        Integer grayValue;
        Integer redValue;
        TextMetrics baseFont;

        // The plain colors leave the alpha byte 0. Only bg.color, -16777216 (0xFF000000), carries
        // a full alpha byte.
        blackValue = new Integer(0);
        grayValue = new Integer(7368816);
        whiteValue = new Integer(16777215);
        blueValue = new Integer(255);
        greenValue = new Integer(65280);
        redValue = new Integer(16711680);
        themeValues = new Hashtable();
        this.colors = themeValues;
        this.colors.put("bg.color", new Integer(-16777216));
        this.colors.put("fg.color", whiteValue);
        this.colors.put("bg.alt1.color", whiteValue);
        this.colors.put("bg.alt2.color", blueValue);
        this.colors.put("border.color", blackValue);
        this.colors.put("link.fg.color", blueValue);
        this.colors.put("link.active.fg.color", whiteValue);
        this.colors.put("link.active.bg.color", blueValue);
        this.colors.put("xhtml.fg.color", redValue);
        this.colors.put("xhtml.bg.color", grayValue);
        this.colors.put("scrollbar.color", grayValue);
        this.colors.put("navbar.bg.color", blackValue);
        this.colors.put("navbar.fg.color", whiteValue);

        // One TextMetrics instance is stored under every font key.
        baseFont = TextMetrics.init();
        this.colors.put("font", baseFont);
        this.colors.put("label.font", baseFont);
        this.colors.put("navbar.font", baseFont);
        this.colors.put("titlebar.font", baseFont);
        this.colors.put("xhtml.font", baseFont);
        this.colors.put("link.font", baseFont);

        // The static field is overwritten by each new Theme with a quarter of the current view
        // height.
        defaultSize = GameView.getViewHeight() / 4;
    }

    public final TextMetrics getFont(String key) {
        TextMetrics fontValue;

        // A key that holds an Integer, such as "fg.color", throws ClassCastException here. Only a
        // missing key falls back to reset().
        fontValue = (TextMetrics) this.colors.get(key);
        if (fontValue == null) {
            fontValue = TextMetrics.reset();
        }

        return fontValue;
    }

    public final BitmapImage drawBackground(int width, int height) {
        String gradientType;
        String trimmedType;
        BitmapImage backgroundImage;
        BitmapImage renderedImage;
        Graphics imageGraphics;
        int[] colorGradient;
        Integer horizontalAlignment;
        Integer verticalAlignment;
        int imageWidth;
        int imageHeight;
        int centerX;
        int centerY;
        int index;

        // Any gradient type other than "horizontal", after trimming, is drawn vertically.
        gradientType = (String) this.colors.get("bg.gradient.type");
        trimmedType = gradientType != null ? gradientType.trim() : null;
        backgroundImage = AppSettings.getCoverImage();
        renderedImage = BitmapImage.createBlank(width, height);
        imageGraphics = renderedImage.getGraphics();

        if (trimmedType != null) {
            if ("horizontal".equals(trimmedType)) {
                // A horizontal gradient gets one color per column, each drawn as a full-height
                // vertical line.
                colorGradient = buildGradient(getColor("bg.gradient.start.color"), getColor("bg.gradient.end.color"), width);
                index = 0;
                while (index < width) {
                    imageGraphics.setColor(colorGradient[index]);
                    imageGraphics.drawLineSegment(index, 0, index, height);
                    index++;
                }
            } else {
                colorGradient = buildGradient(getColor("bg.gradient.start.color"), getColor("bg.gradient.end.color"), height);
                index = 0;
                while (index < height) {
                    imageGraphics.setColor(colorGradient[index]);
                    imageGraphics.drawLineSegment(0, index, width, index);
                    index++;
                }
            }
        } else {
            imageGraphics.setColor(16777215);
            imageGraphics.fillRect(0, 0, width, height);
        }

        // Only the cover placement is guarded, so a failure there, such as a non-Integer alignment
        // value, still returns the filled image.
        try {
            if (backgroundImage != null) {
                horizontalAlignment = (Integer) this.colors.get("bg.icon.align");
                verticalAlignment = (Integer) this.colors.get("bg.icon.valign");
                imageWidth = backgroundImage.getWidth() / 2;
                imageHeight = backgroundImage.getHeight() / 2;
                centerX = 0;

                // Bit 1 centers the image, otherwise bit 2 right-aligns it, otherwise it sits at
                // 0. For a width of 240 and an image 100 wide, centering gives 70 and right
                // alignment gives 140.
                if (horizontalAlignment != null) {
                    centerX = (horizontalAlignment.intValue() & 1) == 1 ?
                            (width / 2 - imageWidth) :
                            (((horizontalAlignment.intValue() & 2) == 2) ? (width - imageWidth - imageWidth) : 0);
                }

                centerY = 0;
                if (verticalAlignment != null) {
                    // Bit 32 centers vertically, otherwise bit 16 aligns to the bottom, otherwise
                    // the image sits at 0.
                    centerY = (verticalAlignment.intValue() & 32) == 32 ?
                            (height / 2 - imageHeight) :
                            (((verticalAlignment.intValue() & 16) == 16) ? (height - imageHeight - imageHeight) : 0);
                }

                imageGraphics.drawImage(backgroundImage, centerX, centerY);
            }
        } catch (Exception imageException) {
        }

        return renderedImage;
    }

    public final int getColor(String key) {
        Integer colorValue;

        // A missing key reads as 0; a value that is not an Integer throws ClassCastException.
        colorValue = (Integer) this.colors.get(key);
        return colorValue == null ? 0 : colorValue.intValue();
    }
}
