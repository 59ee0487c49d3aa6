/*
 * Runs the panel for editing one timed text sticker. initViews wires up the text field, colour
 * group, style toggle and font list, and must run before showEditor. showEditor loads the
 * sticker's text, colour, style index and font label into those widgets, then shows the panel and
 * keyboard. While the panel is open, the colour group, style button and font list update the
 * shared textColor, styleIndex and selectedFontPkg fields and restyle the field at once; a font
 * tap also sets the font on the sticker right away. Finish writes colour, style and trimmed text
 * back to the sticker and cancel does not; both notify the listener, clear the sticker and hide
 * the panel and keyboard.
 */
package com.dravelor.recorder.video.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.ripple.RippleImageView;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.font.FontManager;
import com.dravelor.recorder.store.download.DownloadManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.ui.font.FontListAdapter;
import com.dravelor.recorder.utils.KeyboardUtils;
import com.dravelor.recorder.video.container.emoji.ui.panel.ClickDispatcher;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.widget.AnimatedRadioGroup;
import com.dravelor.recorder.widget.ColorRadioButton;
import com.dravelor.recorder.widget.HRecyclerView;
import com.dravelor.recorder.widget.MultiToggleImageButton;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Serves as its own click listener for finish, cancel, the style toggle and the panel background,
 * as the colour group's checked-change listener, and as the font list's item-click listener.
 */
public class TextEditView extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ClickDispatcher.ItemClickListener {

    private EditText textField;
    private RippleImageView finishButton;
    private RelativeLayout topLine;
    private MultiToggleImageButton styleButton;
    /**
     * Sticker under edit. It is set near the end of showEditor and set back to null by finish or
     * cancel, so font taps made with no sticker open cannot apply a font.
     */
    private TimedTextSticker currentItem;
    private OnTextEditListener listener;
    private HRecyclerView fontList;
    private AnimatedRadioGroup colorGroup;
    private FontListAdapter fontAdapter;
    private AnimatedRadioGroup.ScaleAnimator fontAnimator;
    private boolean isFocusPending = false;
    private boolean isOpen = false;
    private Drawable styleBackground;
    /**
     * Background style from 0 to 3, one value per styleButton state. applyStyle switches on it,
     * and the style button steps it modulo 4.
     */
    private int styleIndex = 0;

    /**
     * Colour the user picked. In style 1 it fills the background, and the text turns black or
     * white instead.
     */
    private int textColor;
    /**
     * Package name of the chosen font. It starts as the sticker's label and is matched against the
     * adapter items' package names.
     */
    private String selectedFontPkg;

    private final String[] colorPalette = new String[]{
            "#bb0000", "#e93f2d", "#ff6e3f", "#ffb939", "#fdff2b", "#c4ff30", "#77e118", "#00b300",
            "#00d47f", "#00f3d4", "#00b2f4", "#0078f2", "#0035c3", "#00238c", "#4c4eff", "#965aff",
            "#d181ff", "#ff9eff", "#ff6c97", "#e73f57", "#60608c", "#000000", "#3c3c3c", "#999999", "#ffffff", "#feff9d"
    };

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Must be called once after inflation, because every other method uses the views it looks up.
     * Registering the panel itself as a click listener lets it consume taps on its background;
     * onClick acts only on the finish, style and cancel ids.
     */
    public void initViews() {
        textField = (EditText) findViewById(R.id.et_text);

        finishButton = (RippleImageView) findViewById(R.id.riv_text_finish);
        finishButton.setOnClickListener(this);

        findViewById(R.id.riv_text_cancel).setOnClickListener(this);

        colorGroup = (AnimatedRadioGroup) findViewById(R.id.stash_text_colors_gp);
        colorGroup.setOnCheckedChangeListener(this);
        topLine = (RelativeLayout) findViewById(R.id.rl_top_line);
        styleButton = (MultiToggleImageButton) findViewById(R.id.text_style);
        // One icon per style index, 0 to 3. refreshIcons sets the same array again.
        styleButton.setStates(new int[]{
                R.drawable.white_hold_review_icon_normal,
                R.drawable.white_hold_review_icon_whitebg,
                R.drawable.hold_review_icon_graybg,
                R.drawable.hold_review_icon_black
        });
        styleButton.setOnClickListener(this);
        setOnClickListener(this);

        // One background drawable is shared by styles 1 to 3, and each style gives it a different
        // colour filter.
        styleBackground = ContextCompat.getDrawable(getContext(), R.drawable.add_text_style_1);

        fontList = (HRecyclerView) findViewById(R.id.fontlistview);
        fontAdapter = new FontListAdapter();
        fontAdapter.setScaleEnabled(true);
        fontAdapter.setItems(FontManager.getInstance().getFonts());
        fontList.setAdapter(fontAdapter);

        // The dispatcher routes taps on font rows to onItemClick on this view.
        ClickDispatcher b = new ClickDispatcher(fontList, fontAdapter);
        b.setClickListener(this);
        fontAdapter.setDispatcher(b);

        textField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the hint only while the field is empty, so it never sits behind typed
                // text.
                if (TextUtils.isEmpty(s.toString())) {
                    textField.setHint(R.string.subtitle_hint);
                } else {
                    textField.setHint("");
                }
            }
        });
    }

    /**
     * onEditStarted fires before the font is applied. The colour loop checks the button whose
     * colour equals the sticker's, which can fire onCheckedChanged under the old styleIndex, and
     * scrolls the colour strip so that button sits 8 dp from its left edge. If no colour matches,
     * the previous check stays.
     */
    public void showEditor(TimedTextSticker model) {
        KeyboardUtils.showKeyboard(AppContextHolder.getContext(), textField);

        setVisibility(VISIBLE);

        textField.requestFocus();
        textField.setFocusable(true);
        textField.setFocusableInTouchMode(true);

        textField.setText(model.getText());
        // Puts the cursor after the last character.
        textField.setSelection(textField.getText().length());

        textColor = model.getColor();
        textField.setTextColor(textColor);
        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            ColorRadioButton rb = (ColorRadioButton) colorGroup.getChildAt(i);
            if (rb.getColor() == textColor) {
                colorGroup.check(colorGroup.getChildAt(i).getId());
                findViewById(R.id.stash_text_colors).setScrollX(colorGroup.getChildAt(i).getLeft() - DisplayUtils.dpToPx(getContext(), 8.0F));
                break;
            }
        }

        isOpen = true;
        // This bold default typeface is replaced by applyFont at the end of this method.
        applyBoldTypeface();
        isFocusPending = false;
        resetState();
        styleIndex = model.getStyle();
        // Runs after styleIndex is loaded, so it repaints over anything the colour callback set
        // under the previous style.
        applyStyle();
        refreshIcons();
        currentItem = model;
        if (listener != null) {
            listener.onEditStarted();
        }

        selectedFontPkg = model.getLabel();
        applyFont();
    }

    /**
     * Repaints the field for styleIndex. Style 0 is textColor text with no background; style 1
     * fills the background with textColor; styles 2 and 3 put textColor text on a grey or a black
     * background. For example, style 1 with white picked gives black text, a black cursor and a
     * half-transparent black hint. Other indices only set the button state.
     */
    private void applyStyle() {
        if (styleButton != null) {
            styleButton.setState(styleIndex);
            switch (styleIndex) {
                case 0:
                    textField.setBackground(null);
                    textField.setTextColor(textColor);
                    tintCursor(textField, textColor);
                    break;
                case 1:
                    // SRC_IN keeps the drawable's shape and replaces its colour with the filter
                    // colour.
                    styleBackground.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    textField.setBackground(styleBackground);
                    if (textColor == Color.WHITE) {
                        textField.setHintTextColor(Color.parseColor("#80000000"));
                        textField.setTextColor(Color.BLACK);
                        tintCursor(textField, Color.BLACK);
                    } else {
                        textField.setHintTextColor(Color.parseColor("#80ffffff"));
                        textField.setTextColor(Color.WHITE);
                        tintCursor(textField, Color.WHITE);
                    }
                    break;
                case 2:
                    styleBackground.setColorFilter(getResources().getColor(R.color.text_bg_color_gray), PorterDuff.Mode.SRC_IN);
                    textField.setBackground(styleBackground);
                    textField.setTextColor(textColor);
                    tintCursor(textField, textColor);
                    break;
                case 3:
                    styleBackground.setColorFilter(getResources().getColor(R.color.text_bg_color_black), PorterDuff.Mode.SRC_IN);
                    textField.setBackground(styleBackground);
                    textField.setTextColor(textColor);
                    tintCursor(textField, textColor);
                    break;
            }
        }
    }

    private void applyBoldTypeface() {
        textField.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void resetState() {
    }

    private void refreshIcons() {
        finishButton.setImageResource(R.drawable.ic_manage_done);
        styleButton.setStates(new int[]{
                R.drawable.white_hold_review_icon_normal,
                R.drawable.white_hold_review_icon_whitebg,
                R.drawable.hold_review_icon_graybg,
                R.drawable.hold_review_icon_black
        });
    }

    /**
     * Uses position 0 when the label is empty or matches no item. items.get(position) is read in
     * both cases, so the adapter needs at least one font. The row is then selected in the list and
     * adapter, with no item view passed.
     */
    private void applyFont() {
        int position = 0;
        List<StoreOnlineBean> items = fontAdapter.getItems();
        if (!TextUtils.isEmpty(selectedFontPkg)) {
            for (int i = 0; i < items.size(); i++) {
                StoreOnlineBean font = items.get(i);
                if (selectedFontPkg.equals(font.getPkgName())) {
                    position = i;
                    break;
                }
            }
        }
        Typeface tf = FontManager.loadTypeface(items.get(position));
        textField.setTypeface(tf);
        fontList.setSelectionNoAni(position);
        fontAdapter.selectItem(position, null);
    }

    /**
     * Text is trimmed first, so input of only spaces is saved as an empty string. Listeners get
     * onEditFinished with the sticker before currentItem is cleared, and onEditClosed after the
     * panel and keyboard are hidden.
     */
    public void commitAndHide() {
        final String finalText = textField.getText().toString().trim();
        if (currentItem != null) {
            currentItem.applyStyle(textColor, styleIndex, finalText);
        }
        if (listener != null) {
            listener.onEditFinished(currentItem);
        }
        currentItem = null;
        setVisibility(GONE);
        KeyboardUtils.hideKeyboard(AppContextHolder.getContext(), textField);
        if (listener != null) {
            listener.onEditClosed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.riv_text_finish) {
            commitAndHide();
        } else if (view.getId() == R.id.text_style) {
            // Cycles 0, 1, 2, 3, 0: from 3, the increment gives 4 and 4 % 4 is 0.
            styleIndex++;
            styleIndex %= 4;
            applyStyle();
        } else if (view.getId() == R.id.riv_text_cancel) {
            // Cancel reports the same sticker but skips applyStyle, so text, colour and style
            // edits are dropped. A font tapped earlier has already been set on the sticker.
            if (listener != null) {
                listener.onEditFinished(currentItem);
            }
            currentItem = null;
            setVisibility(GONE);
            KeyboardUtils.hideKeyboard(AppContextHolder.getContext(), textField);
            if (listener != null) {
                listener.onEditClosed();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // rb is null when the group is cleared (id -1) or the id is not a child. Style 1 repeats
        // applyStyle's style-1 branch; any other style only changes the text colour and cursor, so
        // styles 2 and 3 keep their grey or black backgrounds.
        ColorRadioButton rb = (ColorRadioButton) colorGroup.findViewById(id);
        if (rb != null) {
            textColor = rb.getColor();
            tintCursor(textField, textColor);
            if (styleIndex == 1) {
                styleBackground.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                textField.setBackground(styleBackground);
                if (textColor == Color.WHITE) {
                    textField.setHintTextColor(Color.parseColor("#80000000"));
                    textField.setTextColor(Color.BLACK);
                    tintCursor(textField, Color.BLACK);
                } else {
                    textField.setHintTextColor(Color.parseColor("#80ffffff"));
                    textField.setTextColor(Color.WHITE);
                    tintCursor(textField, Color.WHITE);
                }
            } else {
                textField.setTextColor(textColor);
            }
        }
    }

    // Tints the cursor drawable through reflection on TextView's private editor fields.
    public static void tintCursor(EditText editText, int color) {
        // Any failure in this block is swallowed, which leaves the cursor as it was.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            int mCursorDrawableResId = mCursorDrawableRes.getInt(editText);
            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object obj = mEditor.get(editText);
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableResId);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Fills both entries of the editor's cursor drawable array with the same tinted
            // drawable.
            Drawable[] drawables = {drawable, drawable};
            Field mCursorDrawable = obj.getClass().getDeclaredField("mCursorDrawable");
            mCursorDrawable.setAccessible(true);
            mCursorDrawable.set(obj, drawables);
        } catch (Exception ignored) {
        }
    }

    public void setTextViewListener(OnTextEditListener listener) {
        this.listener = listener;
    }

    public interface OnTextEditListener {
        void onEditStarted();

        void onEditClosed();

        void onEditFinished(TimedTextSticker model);
    }

    /**
     * A downloaded font takes effect only while a sticker is open. It sets the typeface, remembers
     * the package, marks the row, pushes the font onto the sticker and replays a 1.1× scale
     * animation, cancelling the previous one. Any other tap, including one on a downloaded font
     * with no sticker open, starts a download unless isFontReady returns true.
     */
    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position, long id) {
        StoreOnlineBean font = fontAdapter.getItems().get(position);
        if (font != null) {
            if (FontManager.isDownloaded(font) && currentItem != null) {
                Typeface tf = FontManager.loadTypeface(font);
                textField.setTypeface(tf);
                selectedFontPkg = font.getPkgName();
                fontAdapter.selectItem(position, itemView);
                currentItem.setFont(tf, selectedFontPkg);
                if (fontAnimator != null) {
                    fontAnimator.cancel();
                }
                fontAnimator = new AnimatedRadioGroup.ScaleAnimator(itemView, 1.1f);
                fontAnimator.start();
            } else if (!isFontReady(font)) {
                DownloadManager.getInstance().downloadItem(font, 4008);
            }

        }
    }

    /**
     * Returns true only when the download status for the bean's package name is 2 or 3; every
     * other status gives false.
     */
    public static boolean isFontReady(StoreOnlineBean bean) {
        switch (DownloadManager.getInstance().getStatus(bean.getPkgName())) {
            case 2:
            case 3:
                return true;
        }
        return false;
    }

}
