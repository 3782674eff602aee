/*
 * Draws one square flashcard as two stacked faces: the front holds the word, an optional
 * transcription line and a tappable usage example, the back holds the translation. A flip rotates
 * the whole view 180 degrees about the X axis while an alpha animation swaps which face is
 * visible; a card change slides the view out, refills both faces in showCard and slides it back
 * in. Touches go to a GestureDetector, where vertical flings flip the card and horizontal flings
 * are passed to the owner as swipes. The owner drives the view through setCard and setSide and
 * hears back through FlashcardListener; ready is false from setCard until the new card has been
 * filled in.
 */
package com.bratenix.dictionarylibrary.flashcard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.catalog.ItemDetails;
import app.base.AdScaffold;
import app.core.Animations;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.language.Language;
import app.listeners.DictionaryLookup;
import app.listeners.TtsHelper;

import com.bratenix.dictionarylibrary.training.TrainingItem;

class FlashcardView extends RelativeLayout {

    // properties
    private TrainingItem card;

    // state
    private boolean canFlip = true;
    /**
     * False from setCard until showCard has filled in the new card; FlashcardScreen ignores
     * navigation while it is false.
     */
    private boolean ready = true;
    /**
     * Flip length in ms, set by every fling (350 to 700) or to 600 by setSide, and read when the
     * next flip animator is built.
     */
    private int duration = 800;
    /**
     * Position in the current word's example titles; reset to 0 for every new card.
     */
    private int exampleIndex = 0;
    /**
     * Code of the app's primary language. The card word in this language goes on the front and the
     * other word on the back.
     */
    private final String uiLanguage;

    /**
     * Side the card shows or is turning to; flip updates it before its animation starts.
     */
    private CardSide side = CardSide.Front;

    // components
    private final FlashcardListener listener;
    private final Context context;
    private final GestureDetector gestureDetector;

    private final RelativeLayout frontLayout;
    private final RelativeLayout backLayout;
    private final TextView exampleView;
    private final TextView exampleTranslationView;
    /**
     * Stays null when no transcription is available for the UI language, so each use checks for
     * null.
     */
    private TextView transcriptionView;
    private final TextView wordView;
    private final TextView backWordView;

    // event listeners
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap is consumed only when there is a word that can be spoken.
            if (card != null && TtsHelper.isSupportedLanguage(getSpeechLanguage())) {
                listener.onCardDoubleTapped();
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // calculate fling in angles
            float angleVelocityY = side == CardSide.Front ? velocityY : -velocityY;
            // On the back side the vertical velocity is negated before the angle is taken.
            double angle = Math.atan2(angleVelocityY, velocityX);

            // faster fling gives a shorter flip, kept between 350 and 700 ms
            duration = 1000 - (int) Math.abs(velocityY) / 5;
            // The cast binds before the division. Example: 2000 px/s gives 1000 - 400 = 600 ms;
            // 500 gives 900, cut to 700; 4000 gives 200, raised to 350.
            if(duration < 350) {
                duration = 350;
            } else if(duration > 700) {
                duration = 700;
            }

            // Screen y grows downward, so angles between 45 and 135 degrees are mostly downward
            // flings and turn by -180 degrees; the mirrored upward range turns by +180.
            if (angle > Math.PI / 4 && angle < Math.PI * 3 / 4) {
                flip(-2); // 180 degrees flip
                return true;
            }
            if (angle > -Math.PI * 3 / 4 && angle < -Math.PI / 4) {
                flip(2); // 180 degrees flip
                return true;
            }
            // Past 135 degrees either way the fling points left and advances; within 45 degrees it
            // points right and goes back. An angle exactly on a 45 or 135 degree boundary matches
            // no branch, and the fling is not consumed.
            if(Math.abs(angle) > Math.PI * 3 / 4) {
                listener.onSwipe(1); // next word
                return true;
            }
            if(angle > -Math.PI / 4 && angle < Math.PI / 4) {
                listener.onSwipe(-1); // previous word
                return true;
            }
            return false;
        }
    };

    enum CardSide {
        Front,
        Back
    }

    /**
     * Callbacks to the owning screen: swipes with direction +1 or -1, the card after it is filled
     * in (possibly null), the new side on a flip, and double taps.
     */
    interface FlashcardListener {
        void onSwipe(int direction);
        void onCardShown(TrainingItem card);
        void onSideChanged(CardSide side);
        void onCardDoubleTapped();
    }

    /**
     * A flip that starts while another is running is ignored; canFlip is set again when the
     * animation ends or is cancelled.
     */
    private void flip(int degree) {
        if(!canFlip) {
            return;
        }
        canFlip = false;

        // The side is switched before the animator runs, so setItemAlpha fades in the face of the
        // new side.
        side = (side == CardSide.Front) ? CardSide.Back : CardSide.Front;

        AnimatorSet cardAnimation = createFlipAnimator(degree);
        cardAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                canFlip = true;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                canFlip = true;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        cardAnimation.start();
        // The owner hears of the new side as the turn starts, not when it ends.
        listener.onSideChanged(side);
    }

    private AnimatorSet createFlipAnimator(int flip) {
        // flip the card
        float targetDegree = getRotationX() + ((flip == 2) ? 180 : -180);
        // The rotation is relative to the current angle, so flips add up (0, 180, 360) until
        // showCard resets it to 0. Any value other than 2 turns by -180.
        ObjectAnimator mCardFlipperFront = ObjectAnimator.ofFloat(this, "rotationX", getRotationX(), targetDegree);
        mCardFlipperFront.setDuration(duration);

        // flip alpha
        ObjectAnimator mCardFlipperFrontAlpha = ObjectAnimator.ofFloat(this, "itemAlpha", 0f, 1f);
        // The face swap runs around the midpoint, where scaleY is near its 0.05 minimum and the
        // card is edge-on: at 600 ms it runs from 290 to 390 ms.
        mCardFlipperFrontAlpha.setStartDelay(duration / 2 - 10);
        mCardFlipperFrontAlpha.setDuration(100);

        // scale
        ObjectAnimator mCardFlipperFrontScale = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.05f, 1.0f);
        mCardFlipperFrontScale.setDuration(duration);

        // build animation
        AnimatorSet cardAnimation = new AnimatorSet();
        cardAnimation.playTogether(mCardFlipperFront, mCardFlipperFrontAlpha, mCardFlipperFrontScale);
        return cardAnimation;
    }

    @Keep
    public void setItemAlpha(float alpha) {
        if(side == CardSide.Front) {
            frontLayout.setAlpha(alpha);
            backLayout.setAlpha(1.0f - alpha);
        } else {
            backLayout.setAlpha(alpha);
            frontLayout.setAlpha(1.0f - alpha);
        }
    }

    /**
     * Marks in color and bold each whole-word occurrence of word in text. Both are lowercased in
     * the language's locale, so the match ignores case, and the positions found are marked on the
     * original text.
     */
    private SpannableString highlightWord(String text, String word, Language language) {
        final SpannableString spannable = new SpannableString(text);
        int pos_offset = 0;
        String lcText = text.toLowerCase(language.getLocale());
        String lcWord = word.toLowerCase(language.getLocale());
        // 1 after a match that was not a full word, so the next search starts behind it
        int skip = 0;
        while(true) {
            int pos;
            // The search stops once fewer than two characters remain from pos_offset on.
            if(pos_offset < lcText.length() - 1) {
                pos = lcText.indexOf(lcWord, skip + pos_offset);
                skip = 0;
            } else {
                pos = -1;
            }
            if (pos == -1) {
                spannable.setSpan(null, pos_offset, text.length(), 0);
                break;
            }

            spannable.setSpan(null, pos_offset, pos, 0);
            pos_offset = pos + lcWord.length();

            // check for not a full word in text
            if(pos > 0 && Character.isLetter(lcText.charAt(pos - 1))
                || pos_offset < lcText.length() && Character.isLetter(lcText.charAt(pos_offset))) {
                // A match touching a letter on either side is part of a longer word, so the search
                // restarts one character past its start. Example: in "Cat scatters" with "cat",
                // the match at 0 is marked, the match at 5 follows "s" and is skipped, and the
                // search from 6 finds nothing.
                pos_offset = pos;
                skip = 1;
                continue;
            }

            // it's full word(s)
            spannable.setSpan(new ForegroundColorSpan(ThemeColors.getThemeColor()), pos, lcWord.length() + pos, 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), pos, lcWord.length() + pos, 0);
        }
        return spannable;
    }

    /**
     * Shows the next usage example when the example area is tapped. It reads the ItemDetails that
     * showCard left in the example view's tag; with no tag there is nothing to cycle.
     */
    private void nextExample(View v) {
        if(exampleView.getTag() == null || !(exampleView.getTag() instanceof ItemDetails)) {
            return;
        }
        ItemDetails word = (ItemDetails)exampleView.getTag();

        exampleIndex++;
        if(word.getTitles() == null) {
            return;
        }
        // With 3 titles the index goes from 2 to 3 and wraps to 0, so repeated taps cycle through
        // every example.
        if(exampleIndex >= word.getTitles().length) {
            exampleIndex = 0;
        }

        // show example in sentence language
        HashedPair example = DatabaseHelper.getSentence(context, word.getItem().getSource().getCode(), word.getTitles()[exampleIndex]);
        if(example == null || card == null) {
            return;
        }
        // The example is in the word's source language, and the highlighted term is the card word
        // in the UI language.
        exampleView.setText(highlightWord(example.getTail(), uiLanguage.equals(card.getLangCode1()) ? card.getWord1() : card.getWord2(), word.getItem().getSource()));

        // show example translation
        HashedPair exampleTranslation = DatabaseHelper.getSentence(context, word.getItem().getAltSource().getCode(), word.getTitles()[exampleIndex]);
        // If no translation is found, the previous translation text stays on screen.
        if(exampleTranslation != null) {
            exampleTranslationView.setText(exampleTranslation.getTail());
        }
    }

    /**
     * Feeds every touch to the gesture detector and returns false so the view's own touch handling
     * still runs. Because the view is clickable, that handling consumes the down event, so the
     * rest of the gesture keeps arriving here.
     */
    private boolean forwardTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Fills both faces for the current card while the view is off screen during transitionCard,
     * then reports the card to the owner.
     */
    private void showCard() {
        // reset example
        exampleView.setText("");
        exampleView.setTag(null);
        exampleTranslationView.setText("");
        exampleIndex = 0;

        // make front card visible
        if(side == CardSide.Back) {
            // Snaps back to the front without animation: rotation 0, front face opaque and back
            // face hidden.
            side = CardSide.Front;
            this.setRotationX(0);
            setItemAlpha(1f);
        }

        // set terms
        if(card == null) {
            wordView.setText("");
            backWordView.setText("");
            if(transcriptionView != null) {
                transcriptionView.setText("");
            }
        } else {
            String word1 = card.getWord1();
            String word2 = card.getWord2();
            String article;

            // A German article, when one is found, is put in front of the German word for display
            // only; langCode1 is checked first.
            if("de".equals(card.getLangCode1())) {
                article = DatabaseHelper.getDeArticle(context, word1);
                if (article != null) {
                    word1 = article + word1;
                }
            } else if("de".equals(card.getLangCode2())) {
                article = DatabaseHelper.getDeArticle(context, word2);
                if(article != null) {
                    word2 = article + word2;
                }
            }

            // The word in the UI language goes on the front face, the other word on the back.
            if (uiLanguage.equals(card.getLangCode1())) {
                wordView.setText(word1);
                backWordView.setText(word2);
            } else {
                wordView.setText(word2);
                backWordView.setText(word1);
            }

            // pronunciation
            if(transcriptionView != null) {
                // The transcription is looked up for the bare UI-language word, without any
                // article.
                String transcription = DictionaryLookup.lookup(context, uiLanguage.equals(card.getLangCode1()) ? card.getWord1() : card.getWord2(),
                    AdScaffold.getAdConfig().getPrimaryLanguage());
                transcriptionView.setText(transcription != null ? transcription : "");
            }

            // get usage example
            ItemDetails details = uiLanguage.equals(card.getLangCode2()) ?
                DatabaseHelper.getWordContentFor(context, card.getWord2(), new Language(card.getLangCode2()), new Language(card.getLangCode1())) :
                DatabaseHelper.getWordContentFor(context, card.getWord1(), new Language(card.getLangCode1()), new Language(card.getLangCode2()));

            // show first example in sentence language
            if(details != null && details.getTitles() != null && details.getTitles().length > 0) {
                // The tag keeps the details so nextExample can step through the remaining titles.
                exampleView.setTag(details);

                HashedPair example = DatabaseHelper.getSentence(context, details.getItem().getSource().getCode(), details.getTitles()[0]);
                if(example != null) {
                    exampleView.setText(highlightWord(example.getTail(), uiLanguage.equals(card.getLangCode1()) ? card.getWord1() : card.getWord2(), details.getItem().getSource()));

                    // show example translation
                    HashedPair exampleTranslation = DatabaseHelper.getSentence(context, details.getItem().getAltSource().getCode(), details.getTitles()[0]);
                    if(exampleTranslation != null) {
                        exampleTranslationView.setText(exampleTranslation.getTail());
                    }
                }
            }
        }

        // done show card
        ready = true;
        // ready is set before the callback, so the owner can already navigate from inside
        // onCardShown.
        listener.onCardShown(card);
    }

    /**
     * The faces are swapped only after the slide-out has finished or been cancelled, and the
     * slide-in then uses the same direction.
     */
    private void transitionCard(int direction) {
        AnimatorSet hideAnimation = Animations.createSlideOutAnimator(this, direction);
        hideAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                showCard();
                Animations.createSlideInAnimator(FlashcardView.this, direction).start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                showCard();
                Animations.createSlideInAnimator(FlashcardView.this, direction).start();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        hideAnimation.start();
    }

    public boolean isReady() {
        return ready;
    }

    public CardSide getSide() {
        return side;
    }

    /**
     * Front gives the UI language and back gives the other card language; null without a card.
     */
    public String getSpeechLanguage() {
        if(card == null) {
            return null;
        }
        return side == CardSide.Front ?
            (uiLanguage.equals(card.getLangCode1()) ? card.getLangCode1() : card.getLangCode2()) :
            (uiLanguage.equals(card.getLangCode1()) ? card.getLangCode2() : card.getLangCode1());
    }

    /**
     * Returns the bare word for the visible side, without the German article shown on screen.
     */
    public String getSpeechText() {
        if(card == null) {
            return null;
        }
        return side == CardSide.Front ?
            (uiLanguage.equals(card.getLangCode1()) ? card.getWord1() : card.getWord2()) :
            (uiLanguage.equals(card.getLangCode1()) ? card.getWord2() : card.getWord1());
    }

    public TrainingItem getCard() {
        return card;
    }

    /**
     * Buttons flip at a fixed 600 ms; turning to the front uses +180 degrees and turning to the
     * back uses -180.
     */
    public void setSide(CardSide side) {
        if(this.side == side) {
            return;
        }
        duration = 600;
        flip(side == CardSide.Front ? 2 : -2);
    }

    /**
     * ready stays false until the slide animation has shown the new card.
     */
    public void setCard(TrainingItem card, int direction) {
        this.card = card;
        ready = false;
        transitionCard(direction);
    }

    /**
     * Builds both faces at a fixed square size and wires touches to the gesture detector.
     */
    public FlashcardView(Context context, FlashcardListener listener) {
        super(context);
        // Clickable so the view accepts touch sequences on its own, even where no child handles
        // them.
        setClickable(true); // catch all touch events

        this.listener = listener;
        this.context = context;
        this.uiLanguage = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();

        // style
        int s = Dimens.dpToPx(context, 5);

        // gesture detector
        gestureDetector = new GestureDetector(context, gestureListener);

        // card styling
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The card side is 79% of the shorter screen edge. Example: on a 1080 by 1920 screen it is
        // 853 px.
        int card_size = (int) ((float) Math.min(context.getResources().getDisplayMetrics().widthPixels,
            context.getResources().getDisplayMetrics().heightPixels) * 0.79f);
        lp.width = card_size;
        lp.height = lp.width;
        lp.setMargins(s, s * 2, s, s * 2);

        GradientDrawable card_background = new GradientDrawable();
        card_background.setColor(ThemeColors.getBackColorLight());
        card_background.setCornerRadius(s * 2);

        // front card
        frontLayout = new RelativeLayout(context);
        // One background drawable is used by both faces.
        frontLayout.setBackground(card_background);
        frontLayout.setLayoutParams(lp);
        frontLayout.setElevation(s);
        frontLayout.setClickable(false);

        // back card
        backLayout = new RelativeLayout(context);
        backLayout.setBackground(card_background);
        backLayout.setLayoutParams(lp);
        // The back face is built upside down and hidden, so once the whole view has turned 180
        // degrees it reads upright and the alpha swap reveals it.
        backLayout.setRotationX(180);
        backLayout.setAlpha(0f);
        backLayout.setClickable(false);
        backLayout.setElevation(s);

        // word content
        wordView = new TextView(context);
        wordView.setTextColor(ThemeColors.getFontColor());
        wordView.setTextSize(6 + Prefs.getFontSize());
        // Word margins are four times the 5 dp base unit.
        int m = s * 4;

        // languages with a transcription get an extra line under the word
        if(DictionaryLookup.isAvailable(this.uiLanguage)) {
            // The word and its transcription are stacked in one column at the top left of the
            // front face.
            RelativeLayout.LayoutParams wordViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            wordViewLayout.addRule(ALIGN_PARENT_LEFT);
            wordViewLayout.addRule(ALIGN_PARENT_TOP);
            wordViewLayout.setMargins(m, m, m, m);

            LinearLayout wordViewColumn = new LinearLayout(context);
            wordViewColumn.setOrientation(LinearLayout.VERTICAL);
            wordViewColumn.setLayoutParams(wordViewLayout);

            // phrase
            wordView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            wordViewColumn.addView(wordView);

            // transcription
            transcriptionView = new TextView(context);
            transcriptionView.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));
            transcriptionView.setTextSize(Prefs.getFontSize() - 1);
            transcriptionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            wordViewColumn.addView(transcriptionView);

            // add column
            frontLayout.addView(wordViewColumn);
        } else {
            RelativeLayout.LayoutParams wordViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            wordViewLayout.addRule(ALIGN_PARENT_LEFT);
            wordViewLayout.addRule(ALIGN_PARENT_TOP);
            wordViewLayout.setMargins(m, m, m, m);
            wordView.setLayoutParams(wordViewLayout);
            frontLayout.addView(wordView);
        }

        // example usage
        exampleView = new TextView(context);
        exampleView.setTextColor(ThemeColors.withAlpha(240, ThemeColors.getFontColor()));
        exampleView.setTextSize(Prefs.getFontSize() - 2);
        exampleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // example translation
        exampleTranslationView = new TextView(context);
        exampleTranslationView.setTextColor(ThemeColors.withAlpha(220, ThemeColors.getFontColor()));
        exampleTranslationView.setTextSize(Prefs.getFontSize() - 4);
        exampleTranslationView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        exampleTranslationView.setPadding(s, s, 0, 0);
        exampleTranslationView.setTypeface(null, Typeface.ITALIC);

        // use column layout
        RelativeLayout.LayoutParams exampleViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        exampleViewLayout.addRule(ALIGN_PARENT_LEFT);
        exampleViewLayout.addRule(ALIGN_PARENT_BOTTOM);
        exampleViewLayout.setMargins(s * 2, 0, s * 2, m);
        LinearLayout exampleViewColumn = new LinearLayout(context);
        exampleViewColumn.setClickable(true);
        exampleViewColumn.setOrientation(LinearLayout.VERTICAL);
        exampleViewColumn.setLayoutParams(exampleViewLayout);
        // Tapping the example or its translation steps to the next example for the word.
        exampleViewColumn.setOnClickListener(v -> nextExample(v));
        exampleViewColumn.addView(exampleView);
        exampleViewColumn.addView(exampleTranslationView);
        frontLayout.addView(exampleViewColumn);

        // back term
        RelativeLayout.LayoutParams backViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backViewLayout.addRule(ALIGN_PARENT_RIGHT);
        backViewLayout.addRule(ALIGN_PARENT_BOTTOM);
        backViewLayout.setMargins(m, m, m, m);
        backWordView = new TextView(context);
        backWordView.setTextColor(ThemeColors.getFontColor());
        backWordView.setTextSize(6 + Prefs.getFontSize());
        backWordView.setLayoutParams(backViewLayout);
        backLayout.addView(backWordView);

        // add sides
        addView(frontLayout);
        // The back face is added last and drawn on top, but stays invisible at alpha 0 until a
        // flip.
        addView(backLayout);

        // attach
        setOnTouchListener((v, event) -> forwardTouch(v, event));
    }
}
