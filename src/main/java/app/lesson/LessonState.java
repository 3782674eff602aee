/*
 * Holds one lesson's progress: the fields stored by LessonDb plus stage names and extra strings
 * that LessonView fills from the lesson file and that are never persisted. LessonStateFactory
 * builds the default object for a lesson that has no stored row.
 */
package app.lesson;

import android.content.Context;

import app.core.Strings;

public class LessonState {
    /**
     * Row key assigned by the database; it stays 0 on objects built by the factory.
     */
    private int id;
    private String name;
    private int lessonId;
    private int neededCoins;
    /**
     * Index of the next stage to run; LessonView treats 0 to 11 as stages and 12 or more as a
     * completed lesson.
     */
    private int state;
    private boolean started;
    private boolean finished;
    private boolean extInt;
    /**
     * Set from the lesson file each time LessonView is built, so it is null on objects straight
     * from LessonDb.
     */
    private String[] stageNames;
    private String[] extStrings;

    public int getId() {
        return this.id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public int getNeededCoins() {
        return neededCoins;
    }

    public String[] getExtStrings() {
        return extStrings;
    }

    public int getState() {
        return state;
    }

    public String[] getStageNames() {
        return stageNames;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isExtInt() {
        return extInt;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeededCoins(int neededCoins) {
        this.neededCoins = neededCoins;
    }

    public void setExtStrings(String[] extStrings) {
        this.extStrings = extStrings;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setExtInt(boolean extInt) {
        this.extInt = extInt;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStageNames(String[] stageNames) {
        this.stageNames = stageNames;
    }

    public static class LessonStateFactory {
        private final Context context;

        public LessonStateFactory(Context context) {
            this.context = context;
        }

        /**
         * The name is the localized "lesson" string plus the 1-based number, so lessonID 4 gives
         * that word followed by " 5". The cost is fixed at 1000 coins, state starts at 0, and id
         * and extInt keep their defaults.
         */
        public LessonState createLesson(int lessonID) {
            LessonState obj = new LessonState();
            obj.setFinished(false);
            obj.setStarted(false);
            obj.setState(0);
            obj.setLessonId(lessonID);
            obj.setName(Strings.get(this.context, "lesson") + " " + (lessonID + 1));
            obj.setNeededCoins(1000);

            return obj;
        }
    }
}
