/*
 * Shows a centred login box with a user-id field and a masked password field, filled from the
 * values saved in AppSettings. Taps on either field set GameView.exitHeld, and reset() later turns
 * the held flags into actions: soft left logs in when both fields are non-empty, soft right sends
 * a registration, and exitHeld opens the JChanges activity with this screen as owner. onResult()
 * takes new details and stores them in AppSettings.
 */
package com.DraviVik;

import android.app.Activity;
import android.content.Intent;

import com.MelteVex.AComic2;
import com.PRIDARA.Graphics;

public final class LoginScreen extends PageView implements ResultListener {
	private String nickName;
	private int fieldPadding = 15;
	private String userId;
	private String password;
	private String loginLabel;
	private String registerLabel;
	private int spacing = 15;
	
	public LoginScreen() {
		super(AppSettings.getLabel(82), GameView.getListener());
		boxWidth = 160;
		boxHeight = 120;
		// Five paddings plus 8 languageCode units: label column 2, field 6. With padding 15 and
		// languageCode 12 that is 75 + 96 = 171.
		boxWidth = this.fieldPadding + GameView.languageCode * 2 + this.fieldPadding + this.fieldPadding + GameView.languageCode * 6 + this.fieldPadding + this.fieldPadding;
		// Two rows, three gaps and two fields of baseSize plus 4.
		boxHeight = this.rowHeight + this.spacing + 2 + GameView.baseSize + 2 + this.spacing + 2 + GameView.baseSize + 2 + this.spacing + this.rowHeight;
		marginX = (GameView.getViewWidth() - boxWidth) / 2;
		marginY = (GameView.getViewHeight() - boxHeight) / 2;
		userId = AppSettings.userId;
		password = AppSettings.password;
		nickName = AppSettings.nickName;
		computeLayout();
		loginLabel = AppSettings.getLabel(99);
		registerLabel = AppSettings.getLabel(100);
	}
	
	/**
	 * Fills the shared prevRect and nextRect as {left, top, right, bottom} for the two footer
	 * buttons, each as wide as label 45 plus 10; nextRect mirrors prevRect across the view's
	 * centre. It reads the static box size, so it must run after that size is set.
	 */
	public static void computeLayout() {
		int buttonWidth = Utils.stringWidth(AppSettings.getLabel(45));
		prevRect[0] = (GameView.getViewWidth() - boxWidth) / 2;
		prevRect[1] = (GameView.getViewHeight() - boxHeight) / 2 + boxHeight - footerHeight;
		prevRect[2] = prevRect[0] + buttonWidth + 10;
		prevRect[3] = prevRect[1] + footerHeight;
		nextRect[0] = GameView.getViewWidth() - prevRect[0] - buttonWidth - 10;
		nextRect[1] = prevRect[1];
		nextRect[2] = GameView.getViewWidth() - prevRect[0];
		nextRect[3] = prevRect[3];
	}
	
	@Override
	public final void reset() {
		// Held flags are checked in the order soft left, soft right, exit, and only the first one
		// set is handled and cleared.
		if (!GameView.softLeftHeld) {
			if (!GameView.softRightHeld) {
				if (GameView.exitHeld) {
					GameView.exitHeld = false;
					Activity mainActivity = AComic2.getActivity();
					Intent intent = new Intent();
					intent.setClass(AComic2.getAppContext(), JChanges.class);
					mainActivity.startActivityForResult(intent, 1);
					// JChanges is given this screen as its owner, the ResultListener whose
					// onResult() takes the entered details.
					JChanges.setOwner(this);
				}
			} else {
				GameView.softRightHeld = false;
				GameView.setState(1);
				ServerApi.sendRegister(MainView.getPageLoader());
				finished = true;
			}
		} else {
			GameView.softLeftHeld = false;
			// With an empty user id or password the flag is still cleared but nothing is sent.
			if (userId != null && !userId.equals("") && password != null && !password.equals("")) {
				AppSettings.userId = userId;
				AppSettings.password = password;
				AppSettings.nickName = nickName;
				GameView.setState(2);
				ServerApi.sendLogin(MainView.getPageLoader(), "1");
				finished = true;
			}
		}
	}
	
	@Override
	public final void onResult(String userId, String password, String nickName) {
		this.userId = userId;
		this.password = password;
		this.nickName = nickName;
		AppSettings.userId = userId;
		AppSettings.password = password;
		AppSettings.nickName = nickName;
		// The dialog shows the details to log in with, which also stops the first-run
		// registration from replacing them.
		finished = false;
	}
	
	@Override
	public final void onPointerDown(int px, int py) {
		super.onPointerDown(px, py);
	}
	
	@Override
	public final void onPaint(Graphics graphics) {
		drawFrame(graphics);
		drawScrollingText(graphics);
		// Matches the constructor's width: a label column of 2 languageCode units, then a field
		// box of 6 units plus two paddings, whose right edge sits one padding inside the box.
		int sx = marginX + fieldPadding;
		int sy = (GameView.getViewHeight() - boxHeight) / 2 + rowHeight + spacing + 2;
		graphics.setColor(AppSettings.getThemeColor(6));
		graphics.drawString(AppSettings.getLabel(79), sx, sy, 20);
		int ux = sx + GameView.languageCode * 2 + fieldPadding;
		int uy = sy - 2;
		int ubw = 0 + fieldPadding + GameView.languageCode * 6 + fieldPadding;
		int ubh = 2 + GameView.baseSize + 2;
		graphics.setColor(8421504);
		graphics.drawRectangle(ux, uy, ubw, ubh);
		// A null or empty user id shows placeholder label 103 instead.
		if (userId != null && (userId == null || !userId.equals(""))) {
			graphics.setColor(16777215);
			graphics.drawString(userId, ux + fieldPadding, sy + 2, 20);
		} else {
			graphics.setColor(15526360);
			graphics.drawString(AppSettings.getLabel(103), ux + fieldPadding, uy + 2, 20);
		} 
		sy += 2;
		int passX = sx + 0;
		// The password row sits one field height plus a gap below the user-id row.
		int passY = sy + GameView.baseSize + 2 + spacing + 2;
		graphics.setColor(AppSettings.getThemeColor(6));
		graphics.drawString(AppSettings.getLabel(80), passX, passY, 20);
		int pbx = passX + GameView.languageCode * 2 + fieldPadding;
		int pby = passY - 2;
		int pbw = 0 + fieldPadding + GameView.languageCode * 6 + fieldPadding;
		int pbh = 2 + GameView.baseSize + 2;
		graphics.setColor(8421504);
		graphics.drawRectangle(pbx, pby, pbw, pbh);
		String stars = "";
		if (password != null && (password == null || !password.equals(""))) {
			int starCount = password.length();
			// The password is masked with label 56 repeated once per character.
			for (int s = 0; s < starCount; s++)
				stars = stars + AppSettings.getLabel(56);
			graphics.setColor(16777215);
			graphics.drawString(stars, pbx + fieldPadding, pby + 2, 20);
		} else {
			graphics.setColor(15526360);
			graphics.drawString(AppSettings.getLabel(103), pbx + fieldPadding, pby + 2, 20);
		} 
		drawHeader(graphics, loginLabel, registerLabel);
	}
	
	@Override
	public final void onPointerUp(int px, int py) {
		int padding = GameView.languageCode;
		int cx = (GameView.getViewWidth() - boxWidth) / 2;
		int cy = (GameView.getViewHeight() - boxHeight) / 2 + rowHeight + 8;
		super.onPointerUp(px, py);
		// Each test spans from past the label column to the box's right edge and one field row's
		// height; either row sets exitHeld for reset() to act on.
		if (px > cx + padding * 3 + 10 && px < GameView.getViewWidth() - cx && py > cy + 10 && py < cy + 10 + GameView.baseSize + 2)
			GameView.exitHeld = true;
		if (px > cx + padding * 3 + 10 && px < GameView.getViewWidth() - cx && py > cy + 35 + 10 && py < cy + 35 + GameView.baseSize + 2 + 15)
			GameView.exitHeld = true;
	}
	
	@Override
	public final void onPointerMove(int px, int py) {
		super.onPointerMove(px, py);
	}
	
	@Override
	public final void onActivate(boolean activated) {}
}
