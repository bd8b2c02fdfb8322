/*
 * Draws a horizontally scrollable strip of word suggestions and turns taps on it into picks sent
 * to the input method. setSuggestions copies up to 32 entries and calls onDraw with a null canvas
 * to lay them out, which fills widthCache, positionCache and contentWidth. Real draws repeat that
 * layout and also paint text, emoji bitmaps, separators and the selector. A touch stores touchX,
 * onDraw's hit test turns it into pressedSuggestion and pressedIndex, and onTouchEvent reads those
 * on ACTION_UP or an upward drag to learn and pick the word. showDeletePopup reads the same
 * caches, so a draw must have filled them first.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.android.ColorRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.LayoutIds;
import com.solrefen.android.StyleIds;
import com.solrefen.android.emoji.EmojiKeyboardSwitcher;
import com.solrefen.android.settings.preferences2.CapsMode;
import com.solrefen.android.settings.preferences2.SettingsPrefs;
import com.solrefen.android.ui.TypefaceProvider;
import com.solrefen.tablet.CandidatePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CandidateView extends View implements SuggestionsView {

    /**
     * Caps both the number of suggestions copied in setSuggestions and the length of the per-index
     * width and position caches, so index 31 is the last usable slot.
     */
    private static final int MAX_SUGGESTIONS = 32;

    /**
     * scrollToCandidate stops this many pixels short of a cell's left edge, so a cell at x 250 is
     * scrolled to 240.
     */
    private static final int SCROLL_PIXELS_FOR_SECOND = 10;
    /**
     * Sentinel for touchX and activeIndex meaning no touch or no popup; onDraw skips its hit test
     * while touchX holds it.
     */
    private static final int OUT_OF_BOUNDS_X_FOR_SUGGESTION_REJECTION = -1;
    private static final String ELLIPSIS = "\u2026";
    /**
     * A second suggestion longer than 14 chars that contains whitespace is cut to its first 12
     * chars plus one ellipsis char, so 20 chars become 13.
     */
    private static final int MAX_CANDIDATE_LENGTH_TO_COMPUTE_WHITESPACES = 14;
    private static final int LENGTH_WHITESPACE_DETECTION_CAP = 12;
	LatinIME inputMethod;
    private final TextView measureView;
    /**
     * Raw list of CharSequence; getSuggestions returns this same object, and clearSuggestions
     * locks on it while clearing.
     */
    final ArrayList suggestions = new ArrayList();
    private int touchX = OUT_OF_BOUNDS_X_FOR_SUGGESTION_REJECTION;
    /**
     * Cell width per suggestion index, where 0 means not yet measured; onDraw measures each cell
     * once, and reset or setCandidateTextSize zero the array to force measuring again.
     */
    final int[] widthCache = new int[MAX_SUGGESTIONS];
    /**
     * Left x of each cell in content coordinates, written on every onDraw pass and read by
     * showDeletePopup and scrollToCandidate.
     */
    final int[] positionCache = new int[MAX_SUGGESTIONS];
    private int minWordWidth ;
    private int horizontalPadding = 20;
    private final StringBuffer wordBuffer = new StringBuffer(14);
    Context context;
    private boolean suggestionsTyped;
    private boolean touchDisabled;
    private boolean suppressHighlight;
    private boolean rtl;
    private Typeface typeface;
    private boolean showBoldSecond;

    /**
     * Suggestion under the touch, found by onDraw's hit test; it is null when nothing is pressed,
     * and pressedIndex is then -1.
     */
    private CharSequence pressedSuggestion;
    private int pressedIndex;


 
	private int normalColor;


	private int highlightColor;
	boolean transparentBackground;

	private int otherColor;

	private int emojiWidth;


	private Drawable separatorDrawable;


	/**
	 * Index whose delete popup is shown, or -1; showDeletePopup compares it with the new index to
	 * decide whether anything must change.
	 */
	int activeIndex;

	final CandidatePopup candidatePopup;


	Paint textPaint;
	private int minCellWidth;

	private Drawable selectorDrawable;

    private Rect paddingRect;
    private GestureDetector gestureDetector;
    private int textDescent;
    private boolean isPredictive;
    private CapsMode capsMode;

    /**
     * Loads colours, separator and selector from resources and prepares the popup window. The text
     * size comes from the measuring TextView, after the tablet and settings adjustments below, and
     * is copied into textPaint.
     */
    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        selectorDrawable = context.getResources().getDrawable(DrawableIds.candidate_selector);
        LayoutInflater layoutInflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	final Resources resources = context.getResources();
        candidatePopup = new CandidatePopup(context);
        measureView = (TextView) layoutInflater.inflate(LayoutIds.candidate_text, null);
        candidatePopup.setupWindow();
        candidatePopup.setupContent();
		candidatePopup.setAnimationStyle(StyleIds.candidate_popup_animation);
		normalColor=resources.getColor(ColorRes.candidate_normal);
		highlightColor=resources.getColor(ColorRes.candidate_recommended);
		otherColor=resources.getColor(ColorRes.candidate_other);
		separatorDrawable= resources.getDrawable(DrawableIds.candidate_separator);
		// 30 dp in pixels, for example 60 at density 2: the width of each emoji
		// bitmap.
		emojiWidth=(int) (30 * resources.getDisplayMetrics().density);
		// On tablets at density 1 the text is enlarged by 1.5 and the minimum height is set to 1.6
		// times the strip dimension, so 20px text becomes 30.
		if (GraphicKeyboardUtils.isTablet()&&GraphicKeyboardUtils.getDensity(this.context) == 1f) {
			final float density = GraphicKeyboardUtils.getDensity(this.context);
			measureView.setTextSize(
                    (float)(measureView.getTextSize()*1.5)/density);
			this.setMinimumHeight((int) (resources.getDimension(DimenRes.candidate_strip_height)*1.6/density));

		}
		int candidatesCharSizeFactor = SettingsPrefs.getCandidatesCharSizeFactor();
		// A positive size factor from settings replaces any size chosen above; zero or a negative
		// value keeps it.
		if (candidatesCharSizeFactor>0){
			measureView.setTextSize(candidatesCharSizeFactor);
		}
		capsMode = CapsMode.CAPS_MODE_AUTOMATIC; // set defaultCaps

		textPaint = new Paint();
		textPaint.setColor(normalColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(measureView.getTextSize());
		textPaint.setStrokeWidth(0);
		// Centre alignment lets onDraw pass the middle of a cell as the x for drawText.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textDescent = (int) textPaint.descent();

        minCellWidth =(int)resources .getDimension(DimenRes.candidate_min_width);
        minWordWidth = minCellWidth;
        // Measuring a sample word gives the padding and height that showDeletePopup uses to size
        // its popup.
        measureView.setText("text");
        measureView.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        paddingLeft = measureView.getPaddingLeft();
        paddingRight = measureView.getPaddingRight();
        measuredHeight = measureView.getMeasuredHeight();
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        scrollTo(0, getScrollY());
    }

    public CandidateView(Context context) {
        this(context, null);
    }

int paddingLeft;
int paddingRight;
int measuredHeight;

@Override
public final void setInputMethod(LatinIME inputMethod) {
	this.inputMethod=inputMethod;
}


@Override
public int computeHorizontalScrollRange() {
	return contentWidth;
}
    /**
     * Also serves as a layout pass: with a null canvas it draws nothing but still fills the
     * caches, contentWidth and the pressed suggestion. Cells run left to right from x 3, and each
     * is followed by half a separator width.
     */
    @Override protected void onDraw (final Canvas canvas) {
    	if (canvas!=null) super.onDraw(canvas);

    	contentWidth = 0;
        final int height = getHeight();

        // Background padding and separator bounds are set up on the first pass only;
        // applyKeyboardTheme sets the bounds again when it swaps the separator.
        if (paddingRect == null) {
        	paddingRect = new Rect(0, 0, 0, 0);
            if (getBackground() != null) {
            	getBackground().getPadding(paddingRect);
            }
            separatorDrawable.setBounds(0, 0, separatorDrawable.getIntrinsicWidth(), separatorDrawable.getIntrinsicHeight());
        }


        final int count = suggestions.size();
        final Rect paddingRect = this.paddingRect;
        final Paint paint = textPaint;
        final int touchX = this.touchX;
        final int scrollX = getScrollX();
        final boolean scrolled = scrolledToTarget;
        final boolean typedWordValid = isPredictive;


        // Baseline that centres the text vertically; height 50, text size 30 and descent 6 give
        // (50 + 30 - 6) / 2 = 37.
        final int textHeight = (int) (height + textPaint.getTextSize() - textDescent) / 2;
        int x = 3;

        for (int i = 0; i < count; i++) {
            CharSequence suggestion = (CharSequence) suggestions.get(i);
            // Empty entries get no cell and leave the cached position and width at that index
            // unchanged.
            if (TextUtils.isEmpty(suggestion)) {
                continue;
            }
            paint.setTypeface(typeface);
			wordBuffer.setLength(0);
			// Long second candidates containing whitespace are shortened with an ellipsis
			if (i == 1 && suggestion.length() > MAX_CANDIDATE_LENGTH_TO_COMPUTE_WHITESPACES && containsWhitespace(suggestion)) {
				wordBuffer.append(suggestion.subSequence(0, LENGTH_WHITESPACE_DETECTION_CAP)).append(ELLIPSIS);
			} else {
				wordBuffer.append(suggestion);
			}

			CharSequence toDraw;
			// Right-to-left words are reversed inside the buffer itself, so toDraw is wordBuffer
			// in both branches.
			if (rtl && RtlDetector.isRtl(wordBuffer.toString())) {
				toDraw = wordBuffer.reverse();	
			} else {
				toDraw = wordBuffer;
			}

            // By precedence this reads (first cell and not predictive) or suppressHighlight, so
            // suppressHighlight paints every cell in the normal colour. The bold highlighted
            // second cell needs a non-predictive list and showBoldSecond.
            if (i == 0 && !typedWordValid || suppressHighlight) {
                paint.setColor(normalColor);
            } else if (i==1 && !typedWordValid&&showBoldSecond) {
            	paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(highlightColor);
            } else {
                paint.setColor(otherColor);
            }

            final int wordLength = toDraw.length();
            int wordWidth = widthCache[i];
            // Width is the text width plus horizontalPadding, but at least minWordWidth; text 40
            // wide with padding 20 gives 60.
            if (wordWidth == 0) {
                float textWidth = paint.measureText(toDraw, 0, wordLength);
                wordWidth = Math.max(minWordWidth, (int) (textWidth + horizontalPadding));
                widthCache[i] = wordWidth;
            }
            final boolean doEmoji = EmojiKeyboardSwitcher.isEnabled();
            final List<Drawable> emojis = doEmoji ? 
                EmojiKeyboardSwitcher.getEmojiDrawables(toDraw.toString()) :
                null;
            // Cells holding emoji start 5 pixels further right.
            if (emojis!=null && emojis.size()>0){
                x+=5;
            }
            positionCache[i] = x;
            
            // Hit test in content coordinates: touchX is relative to the view, so the scroll
            // offset is added. It is skipped while scrolledToTarget is set, and it also runs with
            // a null canvas, so the layout pass can set pressedSuggestion.
            if (touchX != OUT_OF_BOUNDS_X_FOR_SUGGESTION_REJECTION && !scrolled && touchX + scrollX >= x && touchX + scrollX < x + wordWidth) {
                if (canvas != null) {
                    canvas.translate(x, 0);
                    selectorDrawable.setBounds(0, paddingRect.top, wordWidth, height);
                    selectorDrawable.draw(canvas);
                    canvas.translate(-x, 0);
                }
                pressedSuggestion = suggestion;
                pressedIndex = i;
            }
            

            if (canvas != null) {
                // Each emoji is placed emojiWidth apart and centred vertically, and the cached
                // cell width becomes the summed emoji widths plus 3.
                if (emojis!=null && emojis.size()>0){
                	// Emoji candidates are drawn as bitmaps instead of text
                	int emoticonsSize=0;
                	for (int j=0;j<emojis.size();j++){
                		emojis.get(j).setBounds(0, 0, emojiWidth, getHeight());

                		canvas.drawBitmap(((BitmapDrawable)emojis.get(j)).getBitmap(), x,getHeight()/2-emojis.get(j).getIntrinsicHeight()/2, paint);
                		int emoWidth=emojiWidth;
                		x += emoWidth ;
                		emoticonsSize+=emoWidth;
                	}
                	x+=3;
                	widthCache[i]=emoticonsSize+3;
                } else {
                	canvas.drawText(toDraw, 0, wordLength, x + wordWidth / 2, textHeight, paint);
                }
				if (emojis!=null){
					x-=wordWidth;
				}
                paint.setColor(otherColor);
                // The separator sits at the cell's right edge; translating there and back leaves
                // the canvas origin unchanged for the next cell.
                canvas.translate(x + wordWidth, 0);

                	separatorDrawable.draw(canvas);
                
                canvas.translate(-x - wordWidth, 0);
            }
            // Advances past the cell and half a separator: a 60-wide cell with a 4-wide separator
            // moves x on by 62.
            x += wordWidth + (separatorDrawable.getIntrinsicWidth() / 2);

        }
        // The final x is the scroll range that computeHorizontalScrollRange reports.
        contentWidth = x;
        if (scrollTargetX != scrollX) {
        	scrollTo(scrollTargetX, getScrollY());
        }
        // suppressHighlight holds for a single draw.
        suppressHighlight = false;
	}

    /**
     * Replaces the list, closing any popup, and copies at most MAX_SUGGESTIONS items. completions
     * marks the list so picks from it are not learned, typedWordValid decides whether the first
     * cell is drawn plainly, and the null-canvas onDraw fills the caches before the next real
     * draw.
     */
    @Override
    public final void setSuggestions(List suggestions, boolean completions, boolean typedWordValid, boolean haveMinimalSuggestion) {
        reset();
    	if (candidatePopup.isShowing()) {
    		candidatePopup.dismiss();
        }
        if (suggestions != null) {

            // i counts down so the loop breaks after the 32nd item; with an empty list the loop
            // body never runs.
            int i = Math.min(suggestions.size(), MAX_SUGGESTIONS);
            
            
            for (Object o : suggestions) {
                this.suggestions.add((CharSequence) o);
                if (--i == 0) {
                	break;
                }
            }
        }
        this.suggestionsTyped = completions;
        isPredictive = typedWordValid;
        // Scroll state is reset so the new list starts at its left edge and onDraw does not jump
        // to an old target.
        scrollTo(0, getScrollY());
        scrollTargetX = 0;
        showBoldSecond = haveMinimalSuggestion;
        onDraw(null);
        invalidate();
        requestLayout();
    }

    @Override
    public void close() {
    	if (candidatePopup.isShowing()) {
    		candidatePopup.dismiss();
    	}
    }


    @Override
    public final List getSuggestions() {
        return suggestions;
    }

    /**
     * Clears the list and both caches; zeroing widthCache is what makes onDraw measure the new
     * words.
     */
    @Override
    public final void reset() {
        clearSuggestions();
	    Arrays.fill(widthCache, 0);
	    Arrays.fill(positionCache, 0);
	    
    }

    /**
     * A GestureDetector, built on the first touch with the minWordWidth of that moment, gets the
     * event first unless the input method blocks candidate gestures. Events it does not consume
     * drive the press logic, and the method then always returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	if (gestureDetector == null) {
    		gestureDetector = new GestureDetector(context, new CandidateGestureListener(this, minWordWidth));
    	}
        if (touchDisabled) {
        	return false;
        }
        if (inputMethod != null) {
            if (!inputMethod.isCandidateGestureBlocked() &&
                    gestureDetector.onTouchEvent(me)) {
                return true;
            }
        }
        else if (gestureDetector.onTouchEvent(me)) {
            return true;
        }
        final int action = me.getAction();
		final int x = (int) me.getX();
		final int y = (int) me.getY();
		// Stored for onDraw, which turns it into pressedSuggestion on the next draw; ACTION_DOWN
		// invalidates to trigger that draw.
		touchX = x;
	
		switch (action) {
	
		case MotionEvent.ACTION_DOWN:
			
			invalidate();
			break;
	
		case MotionEvent.ACTION_UP:
			// A pick needs a pressed cell and no scroll-to-target in effect; a popup showing for a
			// different word is closed first.
			if (!scrolledToTarget && pressedSuggestion!=null) {
				if (deleteTarget!=null&&!deleteTarget.equals(pressedSuggestion)&&candidatePopup.isShowing()) {
					candidatePopup.dismiss();
				}
				// The first suggestion is passed as the word the choice replaced; completion lists,
				// and a tap on the word offered for deletion, are not learned.
				if (!suggestionsTyped && !candidatePopup.isShowing()) {
					WordLearner.learnSelection((CharSequence) suggestions.get(0), pressedSuggestion);

				}

				// The pick is skipped while the delete popup is still showing, for example when
				// the pressed word is the delete target.
				if (inputMethod != null) {
					if (!candidatePopup.isShowing()) {
						inputMethod.pickSuggestionManually(pressedIndex, pressedSuggestion);
					}
				}
			}
			pressedSuggestion = null;
            pressedIndex = -1;
			requestLayout();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
				// Dragging to or above the strip's top edge picks the pressed word at once,
				// learning it unless the list holds completions, and clears the press so later
				// moves do nothing.
				if (y <= 0) {
					if (pressedSuggestion!=null) {
						if (!suggestionsTyped) {
							WordLearner.learnSelection((CharSequence) suggestions.get(0), pressedSuggestion);
						}
			
						if (inputMethod != null) {
							inputMethod.pickSuggestionManually(pressedIndex, pressedSuggestion);
						}
						pressedSuggestion = null;
			            pressedIndex = -1;
					}
				}
	
	
		}
		
        return true;
    }

    /**
     * Resets both sentinels so the next touch or popup index starts fresh, then closes the popup.
     */
    final void dismissPopup() {
        touchX = OUT_OF_BOUNDS_X_FOR_SUGGESTION_REJECTION;
        activeIndex = OUT_OF_BOUNDS_X_FOR_SUGGESTION_REJECTION;
    	if (candidatePopup != null) {
    		candidatePopup.dismiss();
    	}

    }

    // Shows a popup above the candidate at the given index offering to delete it.
    static void showDeletePopup(CandidateView view, int index, MotionEvent event) {
        // Index -1 means close; any other index needs positionCache and widthCache already filled
        // by a draw.
        CharSequence candidate = index == -1 ? null : ((CharSequence) view.suggestions.get(index)).toString();
        int previousIndex = view.activeIndex;
        view.activeIndex = index;
        // Nothing happens when -1 is passed while no popup index is active.
        if (previousIndex != view.activeIndex || candidate != null) {
            if (index == -1) {
                view.dismissPopup();
            } else {
                view.deleteTarget = candidate == null ? (CharSequence) view.suggestions.get(index) : candidate;
                // The layout with its delete and cancel buttons is built once and reused; each
                // call changes only the delete label.
                if (view.popupLayout == null) {
                    view.popupLayout = new LinearLayout(view.context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = 1;
                    layoutParams.rightMargin = 2;
                    layoutParams.topMargin = 1;
                    view.popupLayout.setLayoutParams(layoutParams);
                    view.popupLayout.setPadding(2, 0, 2, 0);
                    view.popupLayout.setId(4);
                    view.popupLayout.setOrientation(LinearLayout.HORIZONTAL);
                    view.deleteButton = new Button(view.context);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    view.deleteButton.setLayoutParams(buttonParams);
                    view.deleteButton.setId(5);
                    view.deleteButton.setOnClickListener(new DeleteSuggestionListener(view));
                    view.deleteButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    Button cancelButton = new Button(view.context);
                    cancelButton.setLayoutParams(buttonParams);
                    cancelButton.setId(6);
                    cancelButton.setOnClickListener(new CancelDeleteListener(view));
                    cancelButton.setText("cancel");
                    view.popupLayout.addView(view.deleteButton);
                    view.popupLayout.addView(cancelButton);
                }
                String deleteLabel = "Delete \"" + view.deleteTarget.toString() + "\"";
                view.deleteButton.setText(deleteLabel);
                view.candidatePopup.setContentView(view.popupLayout);
                // Popup width is the measured label plus the word Cancel, whose 6 chars are added
                // to the measured length, plus 20 pixels.
                int textWidth = (int) (view.textPaint.measureText(
                        new StringBuilder(String.valueOf(deleteLabel)).append("Cancel").toString(), 0,
                        deleteLabel.length() + 6) + 20.0F);
                int popupWidth = view.paddingLeft + textWidth + view.paddingRight;
                int popupHeight = view.measuredHeight;
                // Centres the popup over the cell: position 100, padding 10 and scroll 30 give
                // cellLeft 60, and a cell 80 wide with text 200 wide gives popupX (80 - 200) / 2 +
                // 60 = 0. popupY puts it its own height above the view.
                int cellLeft = view.positionCache[index] - view.paddingLeft - view.getScrollX();
                view.popupX = (view.widthCache[index] - textWidth) / 2 + cellLeft;
                view.popupY = -popupHeight;
                int[] windowLocation = new int[2];
                view.getLocationInWindow(windowLocation);
                int[] screenLocation = new int[2];
                // With a transparent background, x is moved to screen coordinates and y is derived
                // from the raw touch height measured against the display height.
                if (view.transparentBackground) {
                    view.getLocationOnScreen(screenLocation);
                    view.popupX = screenLocation[0] + view.popupX;
                    view.popupY = (int) (-GraphicKeyboardUtils.getDisplayMetrics(view.context).heightPixels
                            + event.getRawY() - popupHeight);
                }
                // A popup that is already showing is moved with update instead of being shown
                // again; otherwise it is sized and then shown.
                if (view.candidatePopup.isShowing()) {
                    view.candidatePopup.update(view.popupX, windowLocation[1] + view.popupY, -1, -1);
                } else {
                    view.candidatePopup.setWidth(popupWidth);
                    view.candidatePopup.setHeight(popupHeight);
                    view.candidatePopup.showAtLocation(view, view.popupX, windowLocation[1] + view.popupY);
                }
            }
        }
    }
    
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	dismissPopup();

    }
    
	public final void reloadTypeface() {
		typeface = TypefaceProvider.getCandidateFonts().getTypeface(getContext()) ;
		invalidate();
	}
	/**
	 * Takes colours, typeface, separator, selector and background from the keyboard view, keeping
	 * the current colour when the view reports 0; a null view restores the resource defaults.
	 * swipeWithNoAutocompletion makes the strip transparent and is stored for popup placement.
	 * Separator bounds are set here because onDraw sets them only on its first pass.
	 */
	@Override
	public final void applyKeyboardTheme(Context context, LatinKeyboardBaseView keyboardBaseView, boolean swipeWithNoAutocompletion) {
		transparentBackground= swipeWithNoAutocompletion;

		Drawable background;
		if (keyboardBaseView != null) {
			separatorDrawable = keyboardBaseView.getCandidateSeparator();
			typeface = keyboardBaseView.getTypeface();
			if (keyboardBaseView.getNormalColor() != 0 ) {
				normalColor = keyboardBaseView.getNormalColor();
			}
			if (keyboardBaseView.getOtherCandidateColor() != 0 ) {
				otherColor = keyboardBaseView.getOtherCandidateColor();
			}
			if (keyboardBaseView.getRecommendedColor() != 0 ) {
				highlightColor = keyboardBaseView.getRecommendedColor();
			}

			selectorDrawable = keyboardBaseView.getCandidateSelector();
			background = keyboardBaseView.getCandidateBackground();


		} else {
			separatorDrawable = null;
			normalColor = getResources().getColor(ColorRes.candidate_normal);
			otherColor = getResources().getColor(ColorRes.candidate_other);
			highlightColor = getResources().getColor(ColorRes.candidate_recommended);
			typeface = TypefaceProvider.getCandidateFonts().getTypeface(getContext()) ;
			background = null;
		}
		if (background == null) {
			background = getResources().getDrawable(DrawableIds.candidate_background);
		}
		if (swipeWithNoAutocompletion) {
			setBackgroundDrawable(null);
			setBackgroundColor(0);

		} else {
			setBackgroundDrawable(background);
		}
		if (separatorDrawable == null) {
			separatorDrawable= getResources().getDrawable(DrawableIds.candidate_separator);
		}

		if (selectorDrawable == null) {
			selectorDrawable = getResources().getDrawable(DrawableIds.candidate_selector);
		}
        separatorDrawable.setBounds(0, 0, separatorDrawable.getIntrinsicWidth(), separatorDrawable.getIntrinsicHeight());
		invalidate();
		forceLayout();
	}

	/**
	 * Drops the list and any press state but leaves the caches, which reset also zeroes.
	 */
	@Override
	public final void clearSuggestions() {
    	touchX = OUT_OF_BOUNDS_X_FOR_SUGGESTION_REJECTION;
    	pressedSuggestion=null;
    	pressedIndex=-1;
    	synchronized(suggestions){
    		suggestions.clear();	    		
    	}
    	invalidate();
	}

    @Override
    public final void setRtl(boolean rtl) {
    	this.rtl = rtl;
    }

int scrollTargetX;

int popupX;
int popupY;
boolean scrolledToTarget;

LinearLayout popupLayout;
Button deleteButton;


CharSequence deleteTarget;

int contentWidth;

  /**
   * Returns true at the first whitespace char and false for empty text.
   */
  private static boolean containsWhitespace( CharSequence text ) {
    boolean containsWhitespace = false;
    for( int i = 0; i < text.length(); i++ ) {
      if( Character.isWhitespace( text.charAt( i ) ) ) {
        containsWhitespace = true;
        break;
      }
    }
    return containsWhitespace;
  }


/**
 * The target is the cell's cached x less 10 pixels, never below 0, so a cell at 5 gives 0. While
 * scrolledToTarget is set, hit testing and taps are ignored.
 */
public final void scrollToCandidate( int num ) {
    int distance = positionCache[num] - SCROLL_PIXELS_FOR_SECOND;
    scrollTargetX = distance < 0 ? 0 : distance;
    invalidate();
    scrolledToTarget = true;
  }


	/**
	 * Sizes above 5 are used as given; smaller values fall back to the default text size. Only the
	 * first char of the sample is measured, and its bounds set the minimum cell width (at least
	 * 0.7 of the resource minimum) and the strip height plus 8. horizontalPadding is half the raw
	 * argument, so an argument of 4 gives padding 2 while the default size is used.
	 */
	@Override
	public final void setCandidateTextSize(int candidateTextSize) {
		if (candidateTextSize>5){
			textPaint.setTextSize(candidateTextSize);
		} else {
			textPaint.setTextSize(measureView.getTextSize());	
		}
		Rect bounds =new Rect();
		textPaint.getTextBounds("HyjQY", 0, 1, bounds);

        minWordWidth=Math.max(bounds.width(), (int)(minCellWidth*0.7));
        horizontalPadding= candidateTextSize / 2;

		getLayoutParams().height=bounds.height()+8;

	    Arrays.fill(widthCache, 0);
	    Arrays.fill(positionCache, 0);
		invalidate();
	}


}
