/*
 * Runs a ten-question quiz as static state plus one draw routine per screen. nextQuestion picks a
 * question record for the current difficulty and type. A loader then fills questionText, the
 * pictures and the shared buttons Vector, and sets screenState, which render uses to choose the
 * screen. The pointer handlers only record hover and the pressed button index. The draw methods
 * act on pressedButton, score through awardPoints, lock input while the result shows, and call
 * finishQuestion once timer 1 reaches zero. finishQuestion swaps players, rotates the question
 * type and ends the game after ten questions; save and load keep high scores and game counters in
 * one shared field order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import generated.ResourceNames;
import lib.ResourceLoader;
import lib.TextUtil;

/**
 * All state is static, so only one game exists at a time. The per-player arrays exist only between
 * startNewGame, or a load that finds a game in progress, and resetGame, which nulls them again.
 */
public final class QuizGame {
    /** 1 問の制限時間 (ms) */
    private static final int ROUND_TIMER_MS = 15000;

    /** 選択ボタンの決定インデックス（-1 は未選択） */
    private static int pressedButton;
    /** 現在シーンのボタン配列（内容はシーンごとに差し替わる） */
    private static Vector buttons = new Vector();
    /** 退避中のボタン配列（次のシーンで使う） */
    private static Vector savedButtons;
    /** 横画面レイアウトのときに true */
    private static boolean landscape = false;

    /** 難易度 (0-2) */
    public static int difficulty;
    /** ハイスコア表の表示対象インデックス */
    public static int category;
    /** ゲームモード 0=一人/1=二人 */
    public static int gameMode = 0;
    /** 手番プレイヤー (0/1) */
    public static int currentPlayer;
    /** 進行中ゲームの問題番号 (-1=ゲームなし) */
    private static int questionNumber = -1;
    /** 現在表示問題の質問文 */
    private static String questionText;
    /** 現在表示問題の画像（画像付きの問題のみ） */
    private static Image headerImage;
    /** 絵合わせ問題の左右の画像 */
    private static Image[] choiceImages;
    /** 正解ボタンのインデックス（1 始まり） */
    private static int correctChoice;
    /** 現問題に解答済みか */
    private static boolean answered;
    /** 得点表示文字列 ("+N") */
    private static String feedbackText;
    /** タイル画面の各タイルを表示中か */
    private static boolean[] tileRevealed;
    /** まだ表示中のタイルのインデックス */
    private static Vector tileIndexes;
    /** 絵合わせ: flags=左の画像に対応する選択肢か, done=解答済み */
    private static boolean[] matchFlags;
    /**
     * Indexed by card button index minus one, the same as matchFlags; updateHover, handleClick and
     * handleRelease skip cards marked here.
     */
    private static boolean[] matchDone;
    /** 絵合わせで選択中の選択肢ボタンインデックス */
    private static int selectedMatch;
    /** 絵合わせの正解数 */
    private static int matchCount;
    /** 手番表示画面でタップされたか */
    private static boolean turnScreenTapped;
    /**
     * Set when an answer is scored and cleared only by nextQuestion, so every pointer handler
     * ignores input while the 2000 ms result display runs.
     */
    private static boolean inputLocked;
    /** 得点の効果音をまだ鳴らしていないか */
    private static boolean scored;
    /** ハイスコアの名前 [難易度][順位] */
    private static String[][] categoryNames;
    /** ハイスコアの得点 [難易度][順位] */
    private static int[][] categoryScores;
    /** プレイヤー別: 得点 */
    private static int[] scores;
    /** プレイヤー別: 所要時間（ms） */
    private static int[] timeSpent;
    /** プレイヤー別: 正解数 */
    private static int[] correctCount;
    /** プレイヤー別: 残り時間満点での正解数 */
    private static int[] perfectCount;
    /** プレイヤー別: 最大連続正解数 */
    private static int[] bestStreak;
    /** プレイヤー別: 現在連続正解数 */
    private static int[] streak;
    /** 各セルに使うタイル矩形の番号 */
    private static int[] tileOrder;
    /** タイルシート矩形 */
    private static int[][] tileRects;
    /**
     * Source image for the covering tiles; loaded by loadGuessQuestion and released on either exit
     * from the tile screen.
     */
    private static Image tileSheet;
    /** 各種画像 */
    private static Image guessImage;
    /**
     * Comes from the ui pack; background for the back button and the continue buttons on the intro
     * screens.
     */
    private static Image cardImage;
    private static Image observeImage;
    /**
     * Background of the two true/false answer buttons.
     */
    private static Image choiceBg;
    private static Image[] answerCards;
    /**
     * loadGameResources puts one image in all four slots, so any random index picks the same
     * stamp.
     */
    private static Image[] stampImages;
    /**
     * Frame of the timer gauge; its size also sets the clip used for the moving gauge images.
     */
    private static Image gaugeImage;
    private static Image hudImage;
    private static Image gaugeFlashImage;
    /**
     * Chooses between gaugeFlashImage and hudImage inside the gauge; flipped each time the gauge's
     * 2000 ms cycle wraps, and reset by nextQuestion.
     */
    private static boolean blinkToggle = false;
    /**
     * Step of the previous frame, from 0 to 29; a lower value on the next frame marks a wrap, and
     * -1 keeps a question's first frame from counting as one.
     */
    private static int lastBlinkY = -1;
    /**
     * Drawn beside the match card that is currently selected.
     */
    private static Image markerImage;
    /**
     * Drawn with the player number in the header during two-player games.
     */
    private static Image modeIcon;
    /** 現在シーン（-1:未設定/1:二択/2:4択/3:観察画像/4:観察問題の導入/5:推理問題の導入/6:タイル/7:絵合わせ/8:手番表示/9:空画面） */
    private static int screenState;
    /** 手番表示後に戻るシーン */
    private static int returnState;
    /** 問題 ID [難易度][問題タイプ] */
    private static int[][][] questionIds;
    /** このゲームで出題済みの実 id */
    private static Vector askedIds;
    /** 問題タイプ 0=true_false 1=observe 3=match 5=multichoice 6=guess */
    private static int questionType;
    /** チート起動時 true（全問連続出題モード） */
    private static boolean cheatMode;
    /** チートモード時の進捗表示文字列 */
    private static String progressText;

    /** ハイスコア表を既定値で初期化 */
    private static void initCategories() {
        // Rank j of difficulty i defaults to (5 - j) * 250 * (i + 1): difficulty 0 reads 1250,
        // 1000, 750, 500, 250 and difficulty 2 reads 3750 down to 750. Rank j uses the same name
        // string for every difficulty.
        categoryNames = new String[3][5];
        categoryScores = new int[3][5];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                categoryNames[i][j] = StringTable.get(51 + j);
                categoryScores[i][j] = (5 - j) * 250 * (i + 1);
            }
        }
    }

    /** 表示中の表のハイスコアの名前 */
    public static String getCategoryName(int rank) {
        // Both tables are created together, so checking one covers both; load(null) drops them,
        // and the defaults are rebuilt here on first use.
        if (categoryNames == null) {
            initCategories();
        }
        return categoryNames[category][rank];
    }

    /**
     * 現在の難易度のハイスコア取得。
     */
    private static int getRequiredScore(int rank) {
        if (categoryScores == null) {
            initCategories();
        }
        // Uses the difficulty being played, not the category on display; finishQuestion checks
        // rank 4, the lowest entry, to decide on name entry.
        return categoryScores[difficulty][rank];
    }

    /**
     * 表示中の表のハイスコア取得。
     */
    public static int getCategoryScore(int rank) {
        if (categoryScores == null) {
            initCategories();
        }
        return categoryScores[category][rank];
    }

    /** プレイヤー別のスコア */
    public static int getScore(int player) {
        return scores[player];
    }

    /** 難易度で正規化した評価値 */
    public static int getRating() {
        // A perfect game is ten answers at 250 times the difficulty multiplier, which is 2500 *
        // multiplier, so the result runs from 0 to 20. For example, 1800 points on difficulty 1
        // gives 20 * 1800 / 5000 = 7.
        int multiplier = 1;
        if (difficulty == 1) {
            multiplier = 2;
        }
        if (difficulty == 2) {
            multiplier = 4;
        }
        return 20 * scores[0] / (2500 * multiplier);
    }

    /** プレイヤー別の所要時間を mm:ss 形式で返す */
    public static String formatTime(int player) {
        // Rounds up to whole seconds. For example, 61500 ms gives 61, and because 61000 < 61500 it
        // becomes 62, shown as 01:02. Digits are built by division, so single digits get a leading
        // zero.
        int timeSec = timeSpent[player] / 1000;
        if (timeSec * 1000 < timeSpent[player]) {
            timeSec++;
        }
        int minutes = timeSec / 60;
        int seconds = timeSec - minutes * 60;
        return "" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10;
    }

    /** プレイヤー別の正答率 ("xx%") */
    public static String formatAccuracy(int player) {
        // Divides by 10, the number of questions each player answers in a normal game; 7 correct
        // gives 70%.
        return correctCount[player] * 100 / 10 + "%";
    }

    /** 最大連続正解数（常に player 0） */
    public static int getBestStreak() {
        return bestStreak[0];
    }

    /** ハイスコア挿入 */
    public static void addHighScore(String playerName) {
        // Walks from the bottom rank upward, shifting each entry below the new score down one
        // place. It stops at the first rank scoring at least as much, unless the entry above that
        // rank equals the new score. With 1250, 1000, 750, 500, 250, a new 800 shifts 500 and 750,
        // stops at rank 1 and is written at rank 2. A new 750 sets tied, stops at rank 2 and is
        // written there, above the old 750. The old rank 4 entry drops off through the first
        // shift.
        boolean tied = false;
        int rank = 5;
        while (--rank >= 0) {
            if (categoryScores[difficulty][rank] >= scores[0] && (rank <= 0 || categoryScores[difficulty][rank - 1] != scores[0])) {
                break;
            }
            if (rank > 0 && categoryScores[difficulty][rank - 1] == scores[0]) {
                tied = true;
            }
            if (rank > 0) {
                categoryScores[difficulty][rank] = categoryScores[difficulty][rank - 1];
                categoryNames[difficulty][rank] = categoryNames[difficulty][rank - 1];
            }
        }
        // 全員を上回った場合 (rank == -1) は先頭に入れる
        if (rank < 0 || !tied && rank != 4) {
            categoryScores[difficulty][rank + 1] = scores[0];
            categoryNames[difficulty][rank + 1] = playerName;
        } else {
            categoryScores[difficulty][rank] = scores[0];
            categoryNames[difficulty][rank] = playerName;
        }
    }

    /** セーブデータ (ハイスコアと進行中のゲーム) を読み込む */
    public static void load(DataInputStream stream) {
        // A null stream means there is no save: the tables are dropped so defaults are rebuilt
        // lazily, and no game is marked in progress.
        if (stream == null) {
            categoryNames = null;
            categoryScores = null;
            questionNumber = -1;
            return;
        }
        // Reads fields in exactly the order save writes them: fifteen name/score pairs (difficulty
        // outer, rank inner), then questionNumber. Only when questionNumber is 0 or more do twelve
        // player ints and four bytes follow.
        try {
            categoryNames = new String[3][5];
            categoryScores = new int[3][5];
            for (int diff = 0; diff < 3; diff++) {
                for (int rank = 0; rank < 5; rank++) {
                    categoryNames[diff][rank] = stream.readUTF();
                    categoryScores[diff][rank] = stream.readInt();
                }
            }
            questionNumber = stream.readInt();
            // Only the counters and the player, type, mode and difficulty are restored; nothing
            // about the question on screen is stored, so a fresh one must be picked to continue.
            if (questionNumber >= 0) {
                scores = new int[]{0, 0};
                timeSpent = new int[]{0, 0};
                correctCount = new int[]{0, 0};
                perfectCount = new int[]{0, 0};
                bestStreak = new int[]{0, 0};
                streak = new int[]{0, 0};
                scores[0] = stream.readInt();
                scores[1] = stream.readInt();
                timeSpent[0] = stream.readInt();
                timeSpent[1] = stream.readInt();
                correctCount[0] = stream.readInt();
                correctCount[1] = stream.readInt();
                perfectCount[0] = stream.readInt();
                perfectCount[1] = stream.readInt();
                bestStreak[0] = stream.readInt();
                bestStreak[1] = stream.readInt();
                streak[0] = stream.readInt();
                streak[1] = stream.readInt();
                currentPlayer = stream.readByte();
                questionType = stream.readByte();
                gameMode = stream.readByte();
                difficulty = stream.readByte();
            }
        } catch (Exception ex) {
            System.out.println("Fail to load game data.");
            ex.printStackTrace();
        }
    }

    /** ハイスコアと進行中のゲームを保存 */
    public static void save(DataOutputStream stream) {
        // A null stream writes nothing.
        if (stream == null) {
            return;
        }
        // Defaults are built first when no table exists yet, so a first save still writes all
        // fifteen entries.
        if (categoryNames == null) {
            initCategories();
        }
        try {
            for (int diff = 0; diff < 3; diff++) {
                for (int rank = 0; rank < 5; rank++) {
                    stream.writeUTF(categoryNames[diff][rank]);
                    stream.writeInt(categoryScores[diff][rank]);
                }
            }
            // questionNumber is -1 outside a game; in that case the player block is left out, and
            // load stops after this int.
            stream.writeInt(questionNumber);
            if (questionNumber >= 0) {
                stream.writeInt(scores[0]);
                stream.writeInt(scores[1]);
                stream.writeInt(timeSpent[0]);
                stream.writeInt(timeSpent[1]);
                stream.writeInt(correctCount[0]);
                stream.writeInt(correctCount[1]);
                stream.writeInt(perfectCount[0]);
                stream.writeInt(perfectCount[1]);
                stream.writeInt(bestStreak[0]);
                stream.writeInt(bestStreak[1]);
                stream.writeInt(streak[0]);
                stream.writeInt(streak[1]);
                stream.writeByte(currentPlayer);
                stream.writeByte(questionType);
                stream.writeByte(gameMode);
                stream.writeByte(difficulty);
            }
        } catch (Exception ex) {
            System.out.println("Fail to save game data.");
            ex.printStackTrace();
        }
    }

    /**
     * ゲーム画面の共通画像をロード。
     */
    public static void loadGameResources() {
        try {
            // Each group of loads follows the openPack call for its pack; new images must be
            // loaded after the matching openPack.
            ResourceLoader.openPack("game");
            // The four stamp slots share one image, and so do the four answer-card slots, so card
            // backgrounds do not differ by position.
            stampImages = new Image[4];
            stampImages[0] = ResourceLoader.loadImage(0);
            stampImages[1] = stampImages[0];
            stampImages[2] = stampImages[0];
            stampImages[3] = stampImages[0];
            observeImage = ResourceLoader.loadImage(1);
            guessImage = ResourceLoader.loadImage(2);
            answerCards = new Image[4];
            answerCards[0] = ResourceLoader.loadImage(5);
            answerCards[1] = answerCards[0];
            answerCards[2] = answerCards[0];
            answerCards[3] = answerCards[0];
            choiceBg = ResourceLoader.loadImage(65540);
            gaugeImage = ResourceLoader.loadImage(65537);
            hudImage = ResourceLoader.loadImage(65538);
            gaugeFlashImage = ResourceLoader.loadImage(65539);
            // cardImage uses id 2, the same number as guessImage, but it is read after the ui pack
            // is opened.
            ResourceLoader.openPack("ui");
            markerImage = ResourceLoader.loadImage(196617);
            modeIcon = ResourceLoader.loadImage(196615);
            cardImage = ResourceLoader.loadImage(2);
        } catch (Exception ex) {
            System.out.println("Fail to load menu resources.");
            ex.printStackTrace();
        }
    }

    /**
     * 問題インデックスを読み、問題タイプ別に番号を振り分ける。
     * 形式: [int count][count × {int recordSize, byte type, payload(recordSize-1)}]
     */
    private static void readQuestionIndex(String base, Vector[] buckets) throws Exception {
        if (buckets == null) {
            for (int i = 0; i < 7; i++) {
                buckets[i] = new Vector();
            }
        }
        // The index is opened as the classpath resource "/" + base + "_0" through String's class,
        // not through ResourceLoader.
        String resName = base + "_";
        DataInputStream data = new DataInputStream(resName.getClass().getResourceAsStream("/" + resName + 0));
        int count = data.readInt();
        // A record is identified by its position in the index, and that position is added to the
        // bucket for its type byte. The type byte must be 0 to 6, or the bucket lookup throws.
        for (int i = 0; i < count; i++) {
            int recordSize = data.readInt();
            int type = data.readByte();
            buckets[type].addElement(new Integer(i));
            // recordSize includes the type byte already read, so one byte less is skipped to reach
            // the next record.
            recordSize--;
            data.skip(recordSize);
        }
        data.close();
    }

    /** 問題 ID 表を構築 */
    public static void initQuestionIds() {
        try {
            // Rows are built for difficulties 0 and 1, each from an index named by group and
            // locale. Other rows stay unset.
            questionIds = new int[3][7][];
            Vector[] tmp = new Vector[7];
            for (int i = 0; i < 7; i++) {
                tmp[i] = new Vector();
            }

            for (int diff = 0; diff <= 1; diff++) {
                String base = ResourceNames.groupNames[diff] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()];
                readQuestionIndex(base, tmp);
                for (int type = 0; type < 7; type++) {
                    int[] indices = new int[tmp[type].size()];
                    // Fills the array from the end, but each slot gets the element at the same
                    // position, so records stay in index order. The temporary vectors are then
                    // emptied for the next difficulty.
                    for (int i = indices.length; i-- > 0;) {
                        indices[i] = ((Integer) tmp[type].elementAt(i));
                    }
                    questionIds[diff][type] = indices;
                    tmp[type].removeAllElements();
                }
            }
        } catch (Exception ex) {
            System.out.println("Fail to load question IDS.");
            ex.printStackTrace();
        }
    }

    /** セーブデータからの再開が可能か */
    public static boolean hasSavedGame() {
        // True during a game or after a load that found questionNumber 0 or more; resetGame and
        // the tenth answer set it back to -1.
        if (questionNumber >= 0) {
            return true;
        }
        return false;
    }

    /** 新規ゲーム開始 */
    public static void startNewGame() {
        String prop;
        // Without a Cheat property, cheatMode keeps whatever value it had before.
        if ((prop = APMidlet.getProperty("Cheat")) != null) {
            cheatMode = prop.equals("true");
        }
        questionNumber = 0;
        // Both players' counters are created even in one-player mode, because save and load always
        // handle two entries.
        scores = new int[]{0, 0};
        timeSpent = new int[]{0, 0};
        correctCount = new int[]{0, 0};
        perfectCount = new int[]{0, 0};
        bestStreak = new int[]{0, 0};
        streak = new int[]{0, 0};
        askedIds = new Vector();
        // With screenState -1 and questionType 0, the first question is a true/false one, unless
        // that type is empty and nextQuestion moves on.
        screenState = -1;
        currentPlayer = 0;
        questionType = 0;
        // The quiz screen is shown before the first question is picked.
        GameCanvas.showQuizScreen();
        pressedButton = -1;
        nextQuestion();
    }

    /** ゲーム終了/メニュー帰還時のリセット */
    public static void resetGame() {
        // Only per-game state is dropped; high scores, difficulty, gameMode, cheatMode and the
        // loaded images stay.
        feedbackText = null;
        headerImage = null;
        askedIds = null;
        scores = null;
        timeSpent = null;
        correctCount = null;
        perfectCount = null;
        bestStreak = null;
        streak = null;
        questionNumber = -1;
    }

    /**
     * 問題を選び直してゲームを再開する。
     */
    public static void restartQuestion() {
        // Picks a new question from the current counters and type before showing the screen, the
        // reverse of the order in startNewGame.
        nextQuestion();
        GameCanvas.showQuizScreen();
        pressedButton = -1;
    }

    /** ボタン取得 */
    private static Widget getButton(int index) {
        return (Widget) buttons.elementAt(index);
    }

    /** 得点の計算と feedbackText への反映 */
    private static void awardPoints(int correct, int divisor) {
        int timeLeft;
        // Each loader sets timer 0 to 17000, which is 2000 above ROUND_TIMER_MS; readings in that
        // margin are clamped, so answers given then earn full points.
        if ((timeLeft = TimerStore.getTimer(0)) >= ROUND_TIMER_MS) {
            timeLeft = ROUND_TIMER_MS;
        }
        // For example, 9000 ms left and a right answer gives 9000 * 250 / 15000 = 150, or 600 on
        // difficulty 2. A match with 2 of 3 pairs right and full time gives 15000 * 250 * 2 /
        // 45000 = 166.
        int gained = timeLeft * 250 * correct / (ROUND_TIMER_MS * divisor);
        if (difficulty == 1) {
            gained *= 2;
        }
        if (difficulty == 2) {
            gained *= 4;
        }
        scores[currentPlayer] += gained;
        // Time is charged for every answer, right or wrong, as the part of the 15000 ms window
        // already used.
        timeSpent[currentPlayer] += ROUND_TIMER_MS - timeLeft;
        // Zero points counts as a miss, including a match with no right pairs or an answer with no
        // time left. A scoring answer made during the clamped margin counts as perfect.
        if (gained > 0) {
            if (timeLeft == ROUND_TIMER_MS) {
                perfectCount[currentPlayer]++;
            }
            correctCount[currentPlayer]++;
            streak[currentPlayer]++;
            scored = true;
            feedbackText = "+" + gained;
        } else {
            // The best streak is updated only when a streak breaks here, or for the current player
            // when finishQuestion ends the game.
            if (bestStreak[currentPlayer] < streak[currentPlayer]) {
                bestStreak[currentPlayer] = streak[currentPlayer];
            }
            streak[currentPlayer] = 0;
        }
    }

    /**
     * 画像を色枠でくるんで描画する。
     * w+3/h+3 の枠 + 内側 w+1/h+1 の色線 + 画像本体の計 3 重描画。
     */
    private static void drawFramedImage(Graphics g, Image img, int cx, int cy, int color) {
        g.setColor(color);
        int w = img.getWidth();
        int h = img.getHeight();
        // For a 40 x 30 image centred at (100, 100), the outer outline covers x 78 to 121 and the
        // inner one 79 to 120, while the image covers 80 to 119. The result is a solid two-pixel
        // frame with no gap.
        g.drawRect(cx - w / 2 - 2, cy - h / 2 - 2, w + 3, h + 3);
        g.drawRect(cx - w / 2 - 1, cy - h / 2 - 1, w + 1, h + 1);
        g.drawImage(img, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 問題ヘッダ (戻るボタン・問題番号・手番・質問文) 描画ヘルパ。
     */
    private static void drawQuestionHeader(Graphics g, String text) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // margin is 8/360 of the width in landscape or of the height otherwise; a 320-pixel-tall
        // portrait screen gives 7, and tiny screens are held at 1.
        int margin = landscape ? GameCanvas.screenWidth * 8 / 360 : GameCanvas.screenHeight * 8 / 360;
        if (margin < 1) {
            margin = 1;
        }
        // The back button is positioned again on every call, so its hit area follows the layout;
        // the counter and the player marker sit one margin above it.
        getButton(0).setPosition(GameCanvas.screenWidth - margin, GameCanvas.screenHeight - margin, Graphics.BOTTOM | Graphics.RIGHT);
        getButton(0).paint(g);
        // Normal games show the round out of 10; cheat mode shows the per-type progress text built
        // by nextQuestion.
        String count = (questionNumber + 1) + "/" + 10;
        if (cheatMode) {
            count = progressText;
        }
        int fontHeight = TextUtil.getFontHeight(0);
        TextUtil.drawString(g, 0, count, GameCanvas.screenWidth - margin, GameCanvas.screenHeight - margin * 2 - getButton(0).height, 2);
        if (gameMode == 1) {
            String number = (currentPlayer == 0 ? "1" : "2");
            g.drawImage(modeIcon, margin, GameCanvas.screenHeight - margin * 2 - getButton(0).height, Graphics.BOTTOM | Graphics.LEFT);
            TextUtil.drawString(g, 0, number, margin * 2 + modeIcon.getWidth(), GameCanvas.screenHeight - margin * 2 - getButton(0).height, 1);
        }
        // The wrap width leaves a margin plus the HUD image width on both sides. Empty wrapped
        // lines are not drawn but still move y down, so blank lines keep their spacing.
        Vector lines = TextUtil.wrapText(0, text, GameCanvas.screenWidth - (margin + hudImage.getWidth()) * 2);
        int y = margin + fontHeight;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.length() > 0) {
                TextUtil.drawString(g, 0, line, GameCanvas.screenWidth / 2, y, 0);
            }
            y += margin + fontHeight;
        }
    }

    /**
     * タイマーゲージと得点表示の描画。
     */
    private static void drawTimerGauge(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int margin = landscape ? GameCanvas.screenWidth * 8 / 360 : GameCanvas.screenHeight * 8 / 360;
        if (margin < 1) {
            margin = 1;
        }
        // Only the unanswered path calls tickTimer(0); once answered, the timer is only read with
        // getTimer(0).
        int timeLeft = answered ? TimerStore.getTimer(0) : TimerStore.tickTimer(0);
        int fontHeight = TextUtil.getFontHeight(0);

        // No gauge is drawn while 15000 ms or more remain, which is the 2000 ms margin every
        // loader adds.
        if (timeLeft < ROUND_TIMER_MS) {
            int gaugeY = GameCanvas.screenHeight - margin * 3 - getButton(0).height - TextUtil.getFontHeight(0) - gaugeImage.getHeight();
            g.setClip(GameCanvas.screenWidth - margin - gaugeImage.getWidth(), gaugeY, gaugeImage.getWidth(), gaugeImage.getHeight());
            g.drawImage(gaugeImage, GameCanvas.screenWidth - margin, gaugeY, Graphics.TOP | Graphics.RIGHT);
            if (timeLeft != 0) {
                // blinkY steps from 0 to 29 over each 2000 ms of elapsed time. When it falls back
                // (28 at 1900 ms elapsed, then 1 at 2100 ms), the toggle flips, so the flash and
                // HUD images take turns every two seconds. Each step moves the flash image up, or
                // the HUD image down, by 7 pixels inside the gauge clip.
                int blinkY = 30 * ((ROUND_TIMER_MS - timeLeft) % 2000) / 2000;
                if (lastBlinkY > blinkY) {
                    blinkToggle = !blinkToggle;
                }
                if (blinkToggle) {
                    g.drawImage(gaugeFlashImage, GameCanvas.screenWidth - margin, gaugeY + gaugeImage.getHeight() - (blinkY + 1) * 5 - blinkY * 2, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawImage(hudImage, GameCanvas.screenWidth - margin, gaugeY + (blinkY - 7 + 1) * 5 + (blinkY + 1) * 2, Graphics.TOP | Graphics.RIGHT);
                }
                lastBlinkY = blinkY;
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Seconds round up: 14999 ms shows 15 and 500 ms shows 1; only exactly 0 shows 0.
            String text = "" + (1 + timeLeft / 1000);
            if (timeLeft == 0) {
                text = "0";
            }
            TextUtil.drawString(g, 0, text, GameCanvas.screenWidth - margin - gaugeImage.getWidth() / 2,
                    GameCanvas.screenHeight - margin * 3 - getButton(0).height - TextUtil.getFontHeight(0) - gaugeImage.getHeight() - fontHeight / 2, 0);

            // Previews the points a right answer would earn now, rounded up to a multiple of 50.
            // For example, 10000 ms gives 166 with remainder 16, shown as 200. Remainders of 0 to
            // 10 hide the preview, so it blinks off as the value passes each multiple.
            int points = timeLeft * 250 / ROUND_TIMER_MS;
            int rem = points % 50;
            if (rem > 10 && !answered) {
                points -= rem - 50;
                if (difficulty == 1) {
                    points *= 2;
                }
                if (difficulty == 2) {
                    points *= 4;
                }
                TextUtil.drawString(g, 0, "" + points, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - margin, 0);
            }
        }
        // feedbackText is set only for positive points and cleared by nextQuestion. It shows while
        // timer 1, set to 2000 when the answer is scored, reads below 1500; the scored flag lets
        // the sound play only once.
        if (feedbackText != null && TimerStore.getTimer(1) < 1500) {
            if (scored) {
                TimerStore.playSound(TimerStore.SOUND_SCORE);
            }
            scored = false;
            TextUtil.drawString(g, 1, feedbackText, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight + TextUtil.getFontHeight(1)) / 2, 0);
        }
    }

    /** 描画: 二択 (true_false) 解答画面 */
    private static void drawChoiceScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // xpos centres the pair in the width left of the gauge column; xmid is half the gap
        // between the two buttons.
        int xpos = (GameCanvas.screenWidth - hudImage.getWidth() - GameCanvas.screenHeight * 8 / 360) / 2;
        int xmid = GameCanvas.screenWidth * 20 / 360;
        int ypos = GameCanvas.screenHeight * 55 / 100;
        if (headerImage != null) {
            // 画像がある場合は左に画像、ボタンは右側に寄せる
            drawFramedImage(g, headerImage, GameCanvas.screenWidth / 4, ypos, 16777215);
            xpos = GameCanvas.screenWidth * 3 / 4;
        }

        getButton(1).setPosition(xpos - xmid, ypos, Graphics.RIGHT | Graphics.VCENTER);
        getButton(1).paint(g);
        getButton(2).setPosition(xpos + xmid, ypos, Graphics.LEFT | Graphics.VCENTER);
        getButton(2).paint(g);
        drawQuestionHeader(g, questionText);
        drawTimerGauge(g);

        // 解答後の待ち時間が終わったら次へ
        if (answered && TimerStore.tickTimer(1) == 0) {
            finishQuestion();
        } else if (pressedButton >= 0 && !answered) {
            // Presses are handled only before answering; after that, inputLocked also stops new
            // presses from arriving.
            switch (pressedButton) {
                case 0: {
                    int timeLeft;
                    // The back button charges the time used so far, clamped the same way as in
                    // awardPoints, before opening the pause menu.
                    if ((timeLeft = TimerStore.getTimer(0)) >= ROUND_TIMER_MS) {
                        timeLeft = ROUND_TIMER_MS;
                    }
                    timeSpent[currentPlayer] += ROUND_TIMER_MS - timeLeft;
                    MenuController.initPauseMenu();
                }
                break;
                case 1:
                case 2:
                case 3:
                case 4:
                    awardPoints(pressedButton == correctChoice ? 1 : 0, 1);
                    if (pressedButton != correctChoice) {
                        // With two choices, the button that is not the right one is the one
                        // pressed, so the stamp marks the wrong pick.
                        getButton(correctChoice == 1 ? 2 : 1).addImage(stampImages[TimerStore.nextRandom() % stampImages.length], 0, 0, Graphics.HCENTER | Graphics.VCENTER);
                        TimerStore.playSound(TimerStore.SOUND_WRONG);
                    } else {
                        TimerStore.playSound(TimerStore.SOUND_RIGHT);
                    }
                    // Marks the correct button's label children, and its second child too if there
                    // is one, with font 2.
                    getButton(correctChoice).setChildFont(1, 2);
                    if (getButton(correctChoice).getChildCount() > 2) {
                        getButton(correctChoice).setChildFont(2, 2);
                    }
                    // Once answered, timer 1 runs from 2000; when tickTimer(1) returns 0, the
                    // branch above calls finishQuestion. Until nextQuestion clears inputLocked, no
                    // input is taken.
                    answered = true;
                    TimerStore.setTimer(2000, 1);
                    inputLocked = true;
                    // Clears the pressed flag and index so the button is not drawn pressed and the
                    // same press is not handled again on the next frame.
                    getButton(pressedButton).pressed = false;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: 4 択 (multiple_choice / observe 解答 / guess 解答) */
    private static void drawFourChoiceScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int xpos = (GameCanvas.screenWidth - hudImage.getWidth() - GameCanvas.screenHeight * 8 / 360) / 2;
        int ypos = GameCanvas.screenHeight * 56 / 100 + 10;
        int xmid = GameCanvas.screenWidth * 6 / 360;
        // Both gaps come from the screen width, so the 2x2 grid has even spacing; each card is
        // anchored on its inner corner around (xpos, ypos).
        int ymid = GameCanvas.screenWidth * 6 / 360;
        // A multiple-choice picture is centred on the answer cards, between the question's first
        // line and the upper cards.
        if (headerImage != null) {
            drawFramedImage(g, headerImage, xpos, (GameCanvas.screenHeight * 8 / 360 + TextUtil.getFontHeight(0) + ypos - ymid - getButton(1).height) / 2, 16777215);
        }
        getButton(1).setPosition(xpos - xmid, ypos - ymid, Graphics.RIGHT | Graphics.BOTTOM);
        getButton(1).paint(g);
        getButton(2).setPosition(xpos + xmid, ypos - ymid, Graphics.LEFT | Graphics.BOTTOM);
        getButton(2).paint(g);
        getButton(3).setPosition(xpos - xmid, ypos + ymid, Graphics.RIGHT | Graphics.TOP);
        getButton(3).paint(g);
        getButton(4).setPosition(xpos + xmid, ypos + ymid, Graphics.LEFT | Graphics.TOP);
        getButton(4).paint(g);
        drawQuestionHeader(g, questionText);
        drawTimerGauge(g);

        if (answered && TimerStore.tickTimer(1) == 0) {
            finishQuestion();
        } else if (pressedButton >= 0 && !answered) {
            switch (pressedButton) {
                case 0: {
                    int timeLeft;
                    if ((timeLeft = TimerStore.getTimer(0)) >= ROUND_TIMER_MS) {
                        timeLeft = ROUND_TIMER_MS;
                    }
                    timeSpent[currentPlayer] += ROUND_TIMER_MS - timeLeft;
                    MenuController.initPauseMenu();
                }
                break;
                case 1:
                case 2:
                case 3:
                case 4:
                    awardPoints(pressedButton == correctChoice ? 1 : 0, 1);
                    if (pressedButton != correctChoice) {
                        // Here the stamp goes on the pressed card itself, since any of three wrong
                        // cards may have been chosen.
                        getButton(pressedButton).addImage(stampImages[TimerStore.nextRandom() % stampImages.length], 0, 0, Graphics.HCENTER | Graphics.VCENTER);
                        TimerStore.playSound(TimerStore.SOUND_WRONG);
                    } else {
                        TimerStore.playSound(TimerStore.SOUND_RIGHT);
                    }
                    getButton(correctChoice).setChildFont(1, 2);
                    if (getButton(correctChoice).getChildCount() > 2) {
                        getButton(correctChoice).setChildFont(2, 2);
                    }
                    answered = true;
                    TimerStore.setTimer(2000, 1);
                    inputLocked = true;
                    getButton(pressedButton).pressed = false;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: 観察問題の導入画面 */
    private static void drawIntroScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawQuestionHeader(g, StringTable.get(61));
        getButton(1).setPosition(GameCanvas.screenWidth / 2, landscape ? GameCanvas.screenHeight * 60 / 100 : GameCanvas.screenHeight * 43 / 100, Graphics.HCENTER | Graphics.VCENTER);
        getButton(1).paint(g);

        // Unlike the answer screens, the back button here pauses without charging any time.
        if (pressedButton >= 0) {
            switch (pressedButton) {
                case 0:
                    MenuController.initPauseMenu();
                    break;
                case 1:
                    TimerStore.playSound(TimerStore.SOUND_CLICK);
                    // Replaces the intro buttons with back and a continue button for the picture
                    // screen; the answer cards stay in savedButtons until that screen's continue.
                    buttons.removeAllElements();
                    buttons.addElement(new Widget(cardImage, StringTable.get(122), 3));
                    buttons.addElement(new Widget(cardImage, StringTable.get(12), 3));
                    screenState = 3;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: 観察問題の画像表示 */
    private static void drawObserveImageScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // In portrait the picture sits at the top with the text below it; in landscape it is
        // centred vertically.
        g.drawImage(headerImage, GameCanvas.screenWidth / 2, landscape ? GameCanvas.screenHeight / 2 : headerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        int margin = landscape ? GameCanvas.screenWidth * 10 / 360 : GameCanvas.screenHeight * 10 / 360;
        TextUtil.drawString(g, 0, StringTable.get(121), GameCanvas.screenWidth / 2,
                landscape ? (GameCanvas.screenHeight - headerImage.getHeight()) / 4 + TextUtil.getFontHeight(0) / 2 : headerImage.getHeight() + TextUtil.getFontHeight(0) + margin, 0);
        getButton(0).setPosition(GameCanvas.screenWidth - margin, GameCanvas.screenHeight - margin, Graphics.BOTTOM | Graphics.RIGHT);
        getButton(0).paint(g);
        getButton(1).setPosition(margin, GameCanvas.screenHeight - margin, Graphics.BOTTOM | Graphics.LEFT);
        getButton(1).paint(g);

        if (pressedButton >= 0) {
            switch (pressedButton) {
                case 0:
                    // The picture is dropped on both paths, so the answer screen, which draws
                    // headerImage when present, shows no picture.
                    headerImage = null;
                    MenuController.initPauseMenu();
                    break;
                case 1:
                    headerImage = null;
                    // Brings back the four answer cards; questionText already holds the
                    // sub-question read by loadObserveQuestion.
                    buttons = savedButtons;
                    savedButtons = null;
                    TimerStore.playSound(TimerStore.SOUND_CLICK);
                    screenState = 2;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: 推理問題の導入画面 */
    private static void drawInfoScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawQuestionHeader(g, StringTable.get(62));

        getButton(1).setPosition(GameCanvas.screenWidth / 2, landscape ? GameCanvas.screenHeight * 48 / 100 : GameCanvas.screenHeight * 48 / 100, Graphics.HCENTER | Graphics.VCENTER);
        getButton(1).paint(g);

        Vector lines = TextUtil.wrapText(0, StringTable.get(63), GameCanvas.screenWidth - 2 * GameCanvas.screenWidth * 8 / 360);
        for (int i = 0; i < lines.size(); i++) {
            TextUtil.drawString(g, 0, (String) lines.elementAt(i), GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 75 / 100 + i * (TextUtil.getFontHeight(0) + GameCanvas.screenWidth * 8 / 360), 0);
        }

        if (pressedButton >= 0) {
            switch (pressedButton) {
                case 0:
                    MenuController.initPauseMenu();
                    break;
                case 1:
                    TimerStore.playSound(TimerStore.SOUND_CLICK);
                    // Swaps the guess picture button at index 1 for a continue button, keeping
                    // back at index 0, before the tile screen.
                    buttons.removeElementAt(1);
                    buttons.addElement(new Widget(cardImage, StringTable.get(12), 3));
                    screenState = 6;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: タイルで隠した画像を当てる問題 (guess_what_is_this) */
    private static void drawTileScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawQuestionHeader(g, " ");
        int margin = landscape ? GameCanvas.screenWidth * 10 / 360 : GameCanvas.screenHeight * 10 / 360;
        int xpos = (GameCanvas.screenWidth - gaugeImage.getWidth() - margin) / 2;
        // Landscape puts the picture left of the gauge column; portrait centres it horizontally at
        // the top.
        int ypos = headerImage.getHeight() * 85 / 100;
        if (!landscape) {
            xpos = GameCanvas.screenWidth / 2;
            ypos = headerImage.getHeight() / 2;
        }
        g.drawImage(headerImage, xpos, ypos, Graphics.HCENTER | Graphics.VCENTER);
        TextUtil.drawString(g, 0, StringTable.get(121), GameCanvas.screenWidth / 2,
                landscape ? (ypos - headerImage.getHeight() / 2) / 2 + TextUtil.getFontHeight(0) / 2 : headerImage.getHeight() + TextUtil.getFontHeight(0) + margin, 0);
        // Cells step by the tile size less 16, and each tile is drawn 8 pixels up and left, so
        // neighbours overlap by 16 pixels with no seams. The 7 x 7 grid is centred on the picture,
        // and every cell uses rect 0's step.
        int tw = tileRects[0][2] - 16;
        int th = tileRects[0][3] - 16;
        int dx = xpos - 7 * tw / 2;
        int dy = ypos - 7 * th / 2;
        for (int x = 7; --x >= 0;) {
            for (int y = 7; --y >= 0;) {
                int tileIdx = y * 7 + x;
                // A set flag means that cell still covers the picture.
                if (tileRevealed[tileIdx]) {
                    g.drawRegion(tileSheet, tileRects[tileOrder[tileIdx]][0], tileRects[tileOrder[tileIdx]][1], tileRects[tileOrder[tileIdx]][2], tileRects[tileOrder[tileIdx]][3], Sprite.TRANS_NONE, dx + x * tw - 8, dy + y * th - 8, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        getButton(1).setPosition(margin, GameCanvas.screenHeight - margin, Graphics.BOTTOM | Graphics.LEFT);
        getButton(1).paint(g);

        // 時間経過に応じてタイルをランダムに消す
        int positionIdx = TimerStore.getTimer(0) * 7 * 7 / ROUND_TIMER_MS;
        while (positionIdx < tileIndexes.size()) {
            int pos = TimerStore.nextRandom() % tileIndexes.size();
            tileRevealed[((Integer) tileIndexes.elementAt(pos)).intValue()] = false;
            tileIndexes.removeElementAt(pos);
        }

        drawTimerGauge(g);

        if (pressedButton >= 0) {
            switch (pressedButton) {
                case 0: {
                    int timeLeft;
                    if ((timeLeft = TimerStore.getTimer(0)) >= ROUND_TIMER_MS) {
                        timeLeft = ROUND_TIMER_MS;
                    }
                    timeSpent[currentPlayer] += ROUND_TIMER_MS - timeLeft;
                    // Both exits from this screen release the tile arrays and the picture; only
                    // this one charges the time used before pausing.
                    tileSheet = null;
                    tileOrder = null;
                    if (tileRects != null) {
                        int i = tileRects.length;
                        while (true) {
                            i--;
                            if (i < 0) {
                                break;
                            }
                            tileRects[i] = null;
                        }
                        tileRects = null;
                    }
                    tileRevealed = null;
                    if (tileIndexes != null) {
                        tileIndexes.removeAllElements();
                        tileIndexes = null;
                    }
                    headerImage = null;
                    MenuController.initPauseMenu();
                }
                break;
                case 1:
                    tileSheet = null;
                    tileOrder = null;
                    if (tileRects != null) {
                        int i = tileRects.length;
                        while (true) {
                            i--;
                            if (i < 0) {
                                break;
                            }
                            tileRects[i] = null;
                        }
                        tileRects = null;
                    }
                    tileRevealed = null;
                    if (tileIndexes != null) {
                        tileIndexes.removeAllElements();
                        tileIndexes = null;
                    }
                    headerImage = null;
                    // Timer 0 is not set again, so the four-choice answer is scored on the time
                    // left after the tiles were viewed.
                    TimerStore.playSound(TimerStore.SOUND_CLICK);
                    buttons = savedButtons;
                    savedButtons = null;
                    // questionText is replaced by a fixed prompt for the answer screen.
                    questionText = StringTable.get(64);
                    screenState = 2;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: 絵合わせ (match_relation) */
    private static void drawMatchScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawQuestionHeader(g, questionText);

        int ypos = GameCanvas.screenHeight * 55 / 100 + 8;
        int margin = GameCanvas.screenWidth * 10 / 360;
        // The spare width after the cards, both pictures and the gauge column is split into four
        // xmid gaps: before the left picture, on each side of the card column, and after the right
        // picture.
        int xmid = (GameCanvas.screenWidth - getButton(1).width - choiceImages[0].getWidth() * 2 - hudImage.getWidth() - GameCanvas.screenHeight * 8 / 360) / 4;
        int imageWidth = choiceImages[0].getWidth();
        getButton(1).setPosition(imageWidth * 1 + xmid * 2, ypos - margin - getButton(1).height, Graphics.LEFT | Graphics.VCENTER);
        getButton(1).paint(g);
        getButton(2).setPosition(imageWidth * 1 + xmid * 2, ypos, Graphics.LEFT | Graphics.VCENTER);
        getButton(2).paint(g);
        getButton(3).setPosition(imageWidth * 1 + xmid * 2, ypos + margin + getButton(1).height, Graphics.LEFT | Graphics.VCENTER);
        getButton(3).paint(g);

        // 左右の画像を枠付きで描画
        drawFramedImage(g, choiceImages[0], xmid * 1 + imageWidth / 2, ypos, 16777215);
        drawFramedImage(g, choiceImages[1], xmid * 3 + imageWidth * 3 / 2 + getButton(1).width, ypos, 16777215);

        // 左右の画像のタップ判定用ボタン (描画はしない)
        getButton(4).setPosition(xmid * 1 + imageWidth / 2, ypos, Graphics.HCENTER | Graphics.VCENTER);
        getButton(5).setPosition(xmid * 3 + imageWidth * 3 / 2 + getButton(1).width, ypos, Graphics.HCENTER | Graphics.VCENTER);
        drawTimerGauge(g);

        if (answered && TimerStore.tickTimer(1) == 0) {
            // The pictures are released just before finishQuestion loads the next question.
            if (choiceImages != null) {
                int i = choiceImages.length;
                while (true) {
                    i--;
                    if (i < 0) {
                        break;
                    }
                    choiceImages[i] = null;
                }
                choiceImages = null;
            }
            finishQuestion();
        } else if (pressedButton >= 0) {
            // This switch is not guarded by answered; once all three cards are done, inputLocked
            // keeps new presses from arriving.
            switch (pressedButton) {
                case 0: {
                    int timeLeft;
                    if ((timeLeft = TimerStore.getTimer(0)) >= ROUND_TIMER_MS) {
                        timeLeft = ROUND_TIMER_MS;
                    }
                    timeSpent[currentPlayer] += ROUND_TIMER_MS - timeLeft;
                    if (choiceImages != null) {
                        int i = choiceImages.length;
                        while (true) {
                            i--;
                            if (i < 0) {
                                break;
                            }
                            choiceImages[i] = null;
                        }
                        choiceImages = null;
                    }
                    MenuController.initPauseMenu();
                }
                break;
                case 1:
                case 2:
                case 3:
                    // 未解答の選択肢を選択状態にする
                    if (!matchDone[pressedButton - 1]) {
                        // Only one card carries the marker: the previous selection's child 2 is
                        // removed before the marker is added to the pressed card.
                        if (selectedMatch > 0) {
                            getButton(selectedMatch).removeChild(2);
                        }
                        getButton(pressedButton).addImage(markerImage, markerImage.getWidth() * 11 / 20, getButton(pressedButton).height / 2, Graphics.BOTTOM | Graphics.RIGHT);
                        getButton(pressedButton).pressed = false;
                        selectedMatch = pressedButton;
                    }
                    pressedButton = -1;
                    break;
                case 4:
                case 5:
                    // 左右の画像をタップ: 選択中の選択肢との対応を判定
                    if (selectedMatch > 0) {
                        matchDone[selectedMatch - 1] = true;
                        // A card matches the left picture (button 4) when its flag is set, and the
                        // right picture (button 5) otherwise. The card is marked done either way,
                        // so each card gets one attempt.
                        if (matchFlags[selectedMatch - 1] && pressedButton == 4 || !matchFlags[selectedMatch - 1] && pressedButton == 5) {
                            getButton(selectedMatch).setChildFont(1, 2);
                            if (getButton(selectedMatch).getChildCount() > 2) {
                                getButton(selectedMatch).setChildFont(2, 2);
                            }
                            matchCount++;
                            TimerStore.playSound(TimerStore.SOUND_RIGHT);
                        } else {
                            getButton(selectedMatch).addImage(stampImages[TimerStore.nextRandom() % stampImages.length], 0, 0, Graphics.HCENTER | Graphics.VCENTER);
                            TimerStore.playSound(TimerStore.SOUND_WRONG);
                        }
                        selectedMatch = -1;
                    }
                    // 3 つとも解答したら採点
                    if (matchDone[0] && matchDone[1] && matchDone[2]) {
                        // Scores matchCount out of 3; for example, 2 right earns two thirds of a
                        // full answer at the same remaining time.
                        awardPoints(matchCount, 3);
                        answered = true;
                        TimerStore.setTimer(2000, 1);
                        inputLocked = true;
                    }
                    getButton(pressedButton).pressed = false;
                    pressedButton = -1;
                    break;
            }
        }
    }

    /** 描画: 空画面 (戻るボタンのみ) */
    private static void drawBlankScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawQuestionHeader(g, " ");
        // Only the back button is acted on; other presses stay pending.
        if (pressedButton >= 0) {
            switch (pressedButton) {
                case 0:
                    MenuController.initPauseMenu();
                default:
            }
        }
    }

    /**
     * 二人プレイ時の手番表示画面。タップで問題画面へ戻る。
     */
    private static void drawTurnScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextUtil.drawString(g, 0, StringTable.get(currentPlayer == 0 ? 66 : 67), GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 40 / 100, 0);
        TextUtil.drawString(g, 0, StringTable.get(68), GameCanvas.screenWidth / 2, GameCanvas.screenHeight * 70 / 100, 0);
        // turnScreenTapped is set by any tap, even one that misses every button, so tapping
        // anywhere dismisses the turn screen.
        if (turnScreenTapped) {
            TimerStore.playSound(TimerStore.SOUND_CLICK);
            screenState = returnState;
            // The dismissing tap may also have landed on a button of the waiting question, so its
            // press is cleared here instead of being handled as an answer.
            if (pressedButton >= 0) {
                getButton(pressedButton).pressed = false;
            }
            pressedButton = -1;
        }
    }

    public static void render(Graphics g) {
        // State -1, or any value not listed, draws nothing.
        switch (screenState) {
            case 1:
                drawChoiceScreen(g);
                break;
            case 2:
                drawFourChoiceScreen(g);
                break;
            case 3:
                drawObserveImageScreen(g);
                break;
            case 4:
                drawIntroScreen(g);
                break;
            case 5:
                drawInfoScreen(g);
                break;
            case 6:
                drawTileScreen(g);
                break;
            case 7:
                drawMatchScreen(g);
                break;
            case 8:
                drawTurnScreen(g);
                break;
            case 9:
                drawBlankScreen(g);
        }
    }

    /**
     * 次の問題を選ぶ。
     * 通常は現在の問題タイプから未出題のものをランダムに、
     * チート時は先頭から順に全問を出題する。
     */
    private static void nextQuestion() {
        // Resets the gauge blink so every question starts in the same phase.
        blinkToggle = false;
        lastBlinkY = -1;
        int[] qtypeIndices = null;
        int index;
        if (!cheatMode) {
            qtypeIndices = questionIds[difficulty][questionType];
            // An empty type advances questionType and tries again.
            if (qtypeIndices.length == 0) {
                // このタイプの問題が無ければ次のタイプへ
                questionType = (questionType + 1) % 7;
                nextQuestion();
                return;
            }
            // Starts at a random record and probes forward, wrapping, until it finds one not in
            // askedIds. If every record of the type was asked, the probe returns to start and that
            // record is reused. For example, with 4 records, start 2, and records 2 and 3 asked,
            // index becomes 0.
            int start = index = TimerStore.nextRandom() % qtypeIndices.length;
            boolean dup = false;
            // askedIds is null after resetGame or a load, so it is created here when needed.
            if (askedIds == null) {
                askedIds = new Vector();
            }
            do {
                dup = false;
                int count = askedIds.size();
                while (count-- > 0) {
                    if (((Integer) askedIds.elementAt(count)).intValue() == qtypeIndices[index]) {
                        dup = true;
                        break;
                    }
                }
                if (dup) {
                    index = (index + 1) % qtypeIndices.length;
                    if (index == start) {
                        dup = false;
                    }
                }
            } while (dup);
        } else {
            qtypeIndices = questionIds[difficulty][questionType];
            // Cheat mode uses questionNumber as the position within the current type and walks
            // each type in order. At the end of a type it moves to the next one, and after type 6
            // it opens the end menu for the mode.
            if (qtypeIndices.length <= questionNumber) {
                questionNumber = 0;
                questionType++;
                if (questionType == 7) {
                    if (gameMode == 1) {
                        MenuController.initTwoPlayersResultMenu();
                    } else {
                        MenuController.initGameTimeoutMenu(true);
                    }
                    return;
                }
                nextQuestion();
                return;
            }
            index = questionNumber;
            // Progress reads as position/count within the current type, for example 3/12.
            progressText = (questionNumber + 1) + "/" + qtypeIndices.length;
            questionNumber++;
        }
        feedbackText = null;
        scored = false;
        // Each loader sets screenState only after its record loads without an exception, so -1
        // after the switch means the load failed.
        screenState = -1;
        // Types 2 and 4 have no case, so they leave screenState at -1 and are skipped like a
        // failed load.
        switch (questionType) {
            case 0:
                loadTrueFalseQuestion(qtypeIndices[index]);
                break;
            case 1:
                loadObserveQuestion(qtypeIndices[index]);
                break;
            case 3:
                loadMatchQuestion(qtypeIndices[index]);
                break;
            case 5:
                loadMultipleChoiceQuestion(qtypeIndices[index]);
                break;
            case 6:
                loadGuessQuestion(qtypeIndices[index]);
        }
        if (screenState == -1) {
            // 読み込めなかった場合は次の問題タイプへ
            if (!cheatMode) {
                questionType = (questionType + 1) % 7;
            }
            nextQuestion();
            return;
        }
        // Two-player games show the turn screen first and remember the loaded screen in
        // returnState.
        if (gameMode == 1) {
            returnState = screenState;
            screenState = 8;
            turnScreenTapped = false;
        }
        // The record is added to askedIds only after a successful load.
        askedIds.addElement(new Integer(qtypeIndices[index]));
        inputLocked = false;
    }

    /**
     * 解答確定後の処理。二人プレイでは手番を交代し、10 問でゲームを終える。
     */
    private static void finishQuestion() {
        // In two-player mode player 0 answers first, then player 1 gets another question of the
        // same type before the count moves on, so each of the ten rounds covers both players.
        if (gameMode == 1 && currentPlayer == 0) {
            currentPlayer = 1;
        } else if (!cheatMode) {
            questionNumber++;
            if (questionNumber >= 10) {
                // questionNumber becomes -1 before TimerStore.saveToStore(), so hasSavedGame is
                // false from here on; the running streak is then folded into the current player's
                // best.
                questionNumber = -1;
                TimerStore.saveToStore();
                if (bestStreak[currentPlayer] < streak[currentPlayer]) {
                    bestStreak[currentPlayer] = streak[currentPlayer];
                }
                if (gameMode == 1) {
                    MenuController.initTwoPlayersResultMenu();
                } else if (scores[0] >= getRequiredScore(4)) {
                    MenuController.initNameEntryMenu();
                } else {
                    MenuController.initGameTimeoutMenu(true);
                }
                return;
            }
            if (gameMode == 1) {
                currentPlayer = 0;
            }
            // The type moves on once per round, so the types cycle 0 to 6.
            questionType = (questionType + 1) % 7;
        }
        nextQuestion();
    }

    /** 二択問題のロード (type=0) */
    private static void loadTrueFalseQuestion(int idx) {
        try {
            // Record layout: a type byte (skipped), a length-prefixed UTF-8 question, and a
            // length-prefixed UTF-8 pair of right and wrong text split at the first §. An int
            // picture id follows, where -1 means no picture.
            ResourceLoader.openPack(ResourceNames.groupNames[difficulty] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()]);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(idx)));
            stream.readByte();
            byte[] buf = new byte[stream.readShort()];
            stream.read(buf);
            questionText = new String(buf, "UTF-8");
            questionText = questionText == null ? "" : questionText;
            buf = new byte[stream.readShort()];
            stream.read(buf);
            String choices = new String(buf, "UTF-8");    // 正解§不正解 の形式
            buttons.removeAllElements();
            buttons.addElement(new Widget(cardImage, StringTable.get(122), 3));
            // correctChoice matches the button index because button 0 is back; here it is 1 or 2
            // at random.
            correctChoice = TimerStore.nextRandom() % 2 + 1;
            String correctText = choices.substring(0, choices.indexOf('\u00a7'));
            String wrongText = choices.substring(choices.indexOf('\u00a7') + 1);
            for (int i = 1; i < 3; i++) {
                if (i == correctChoice) {
                    buttons.addElement(new Widget(choiceBg, correctText, 3));
                } else {
                    buttons.addElement(new Widget(choiceBg, wrongText, 3));
                }
            }
            int imageId = stream.readInt();
            headerImage = null;
            if (imageId != -1) {
                // Pictures come from a separate pack; every question loader opens the question
                // pack again before reading.
                ResourceLoader.openPack("package");
                headerImage = ResourceLoader.loadImage(imageId);
            }
            stream.close();
            answered = false;
            // 17000 ms is ROUND_TIMER_MS plus a 2000 ms margin, during which the gauge is hidden
            // and full points are given.
            TimerStore.setTimer(17000, 0);
            screenState = 1;
            pressedButton = -1;
        } catch (Exception ex) {
            System.out.println("Fail to load True/False question.");
            ex.printStackTrace();
        }
    }

    /** 4 択問題のロード (type=5) */
    private static void loadMultipleChoiceQuestion(int idx) {
        try {
            ResourceLoader.openPack(ResourceNames.groupNames[difficulty] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()]);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(idx)));
            stream.readByte();
            byte[] buf = new byte[stream.readShort()];
            stream.read(buf);
            questionText = new String(buf, "UTF-8");
            questionText = questionText == null ? "" : questionText;
            buf = new byte[stream.readShort()];
            stream.read(buf);
            String choices = new String(buf, "UTF-8");    // 正解群§不正解群 の形式
            buttons.removeAllElements();
            buttons.addElement(new Widget(cardImage, StringTable.get(122), 3));
            // Needs at least one right entry and three wrong ones. Each wrong card removes its
            // entry so no text repeats, and an empty list makes the modulo throw, which is caught
            // below with screenState left at -1.
            Vector[] splits = splitChoices(choices);
            correctChoice = TimerStore.nextRandom() % 4 + 1;
            for (int i = 1; i <= 4; i++) {
                int choiceIdx = correctChoice == i ? 0 : 1;
                int pos = TimerStore.nextRandom() % splits[choiceIdx].size();
                // Card backgrounds are taken from answerCards by position, 1 to 4.
                Widget w = new Widget(answerCards[i - 1]);
                addWrappedText(w, (String) splits[choiceIdx].elementAt(pos), 3);
                buttons.addElement(w);
                splits[choiceIdx].removeElementAt(pos);
            }

            int imageId = stream.readInt();
            headerImage = null;
            // With no picture, one more int follows and is read past.
            if (imageId == -1) {
                stream.readInt();
            } else {
                ResourceLoader.openPack("package");
                headerImage = ResourceLoader.loadImage(imageId);
            }
            stream.close();
            answered = false;
            TimerStore.setTimer(17000, 0);
            screenState = 2;
            pressedButton = -1;
        } catch (Exception ex) {
            System.out.println("Fail to load multiple choise question.");
            ex.printStackTrace();
        }
    }

    /** 観察問題のロード (type=1) */
    private static void loadObserveQuestion(int idx) {
        try {
            // Record layout: a type byte, the picture id, one more byte, then a sub-question id.
            // The sub-question's text and choices are read from the matching _subs pack in the
            // same layout as a four-choice record.
            ResourceLoader.openPack(ResourceNames.groupNames[difficulty] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()]);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(idx)));
            stream.readByte();
            int imageId = stream.readInt();
            stream.readByte();
            int subQuestionId = stream.readInt();
            headerImage = null;
            ResourceLoader.openPack("package");
            headerImage = ResourceLoader.loadImage(imageId);
            stream.close();
            // The four answer cards are built now into savedButtons; the intro screen's buttons
            // hold only back and the observe button.
            if (subQuestionId >= 0) {
                ResourceLoader.openPack(ResourceNames.groupNames[difficulty] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()] + "_subs");
                DataInputStream stream2 = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(subQuestionId)));
                stream2.readByte();
                byte[] buf = new byte[stream2.readShort()];
                stream2.read(buf);
                questionText = new String(buf, "UTF-8");
                questionText = questionText == null ? "" : questionText;
                buf = new byte[stream2.readShort()];
                stream2.read(buf);
                String choices = new String(buf, "UTF-8");    // 正解群§不正解群 の形式
                savedButtons = new Vector();
                savedButtons.addElement(new Widget(cardImage, StringTable.get(122), 3));
                Vector[] splits = splitChoices(choices);
                correctChoice = TimerStore.nextRandom() % 4 + 1;
                for (int i = 1; i <= 4; i++) {
                    int choiceIdx = correctChoice == i ? 0 : 1;
                    int pos = TimerStore.nextRandom() % splits[choiceIdx].size();
                    Widget w = new Widget(answerCards[i - 1]);
                    addWrappedText(w, (String) splits[choiceIdx].elementAt(pos), 3);
                    savedButtons.addElement(w);
                    splits[choiceIdx].removeElementAt(pos);
                }
                stream2.close();
            }

            // 導入画面のボタン (解答用の 4 択は savedButtons に退避済み)
            buttons = new Vector();
            buttons.addElement(new Widget(cardImage, StringTable.get(122), 3));
            buttons.addElement(new Widget(observeImage));
            answered = false;
            TimerStore.setTimer(17000, 0);
            screenState = 4;
            pressedButton = -1;
        } catch (Exception ex) {
            System.out.println("Fail to load observe question.");
            ex.printStackTrace();
        }
    }

    /** 推理(guess_what_is_this) 問題のロード (type=6) */
    private static void loadGuessQuestion(int idx) {
        try {
            ResourceLoader.openPack(ResourceNames.groupNames[difficulty] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()]);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(idx)));
            stream.readByte();
            byte[] buf = new byte[stream.readShort()];    // 質問文
            stream.read(buf);
            questionText = new String(buf, "UTF-8");
            questionText = questionText == null ? "" : questionText;
            buf = new byte[stream.readShort()];
            stream.read(buf);
            String choices = new String(buf, "UTF-8");    // 正解群§不正解群 の形式
            savedButtons = new Vector();
            savedButtons.addElement(new Widget(cardImage, StringTable.get(122), 3));
            Vector[] splits = splitChoices(choices);
            correctChoice = TimerStore.nextRandom() % 4 + 1;
            for (int i = 1; i <= 4; i++) {
                int choiceIdx = correctChoice == i ? 0 : 1;
                int pos = TimerStore.nextRandom() % splits[choiceIdx].size();
                Widget w = new Widget(answerCards[i - 1]);
                addWrappedText(w, (String) splits[choiceIdx].elementAt(pos), 3);
                savedButtons.addElement(w);
                splits[choiceIdx].removeElementAt(pos);
            }
            int imageId = stream.readInt();
            headerImage = null;
            if (imageId == -1) {
                stream.readInt();
            } else {
                ResourceLoader.openPack("package");
                headerImage = ResourceLoader.loadImage(imageId);
            }
            stream.close();
            ResourceLoader.openPack("game");
            // All 49 cells start covered and listed in tileIndexes, which drawTileScreen shrinks
            // as time passes.
            tileRevealed = new boolean[49];
            tileIndexes = new Vector();
            for (int i = tileRevealed.length; --i >= 0;) {
                tileRevealed[i] = true;
                tileIndexes.addElement(new Integer(i));
            }
            // Uses image 3 and data 4 after the game pack is opened just above; the Vector holds
            // the image, the cell order and the rects, in that order.
            Vector vec = loadTileSheet(3, 4);
            tileSheet = (Image) vec.elementAt(0);
            tileOrder = (int[])vec.elementAt(1);
            tileRects = (int[][]) vec.elementAt(2);
            vec.removeAllElements();

            // 導入画面のボタン (解答用の 4 択は savedButtons に退避済み)
            buttons = new Vector();
            buttons.addElement(new Widget(cardImage, StringTable.get(122), 3));
            buttons.addElement(new Widget(guessImage));
            answered = false;
            TimerStore.setTimer(17000, 0);
            screenState = 5;
            pressedButton = -1;
        } catch (Exception ex) {
            System.out.println("Fail to load guess what is this question.");
            ex.printStackTrace();
        }
    }

    /** 絵合わせ(match_relation) 問題のロード (type=3) */
    private static void loadMatchQuestion(int idx) {
        try {
            ResourceLoader.openPack(ResourceNames.groupNames[difficulty] + "_" + ResourceNames.localeSuffixes[StringTable.getLocaleIndex()]);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(idx)));
            stream.readByte();
            byte[] buf = new byte[stream.readShort()];
            stream.read(buf);
            questionText = new String(buf, "UTF-8");
            questionText = questionText == null ? "" : questionText;
            buttons.removeAllElements();
            buttons.addElement(new Widget(cardImage, StringTable.get(122), 3));
            buf = new byte[stream.readShort()];
            stream.read(buf);
            // Each picture's text is split at § into two lists; only the second list of each is
            // used for cards.
            String choices = new String(buf, "UTF-8");    // 左の画像に対応する選択肢
            Vector[] splits1 = splitChoices(choices);
            int firstImageId = stream.readInt();
            buf = new byte[stream.readShort()];
            stream.read(buf);
            choices = new String(buf, "UTF-8");    // 右の画像に対応する選択肢
            Vector[] splits2 = splitChoices(choices);
            int secondImageId = stream.readInt();
            stream.close();
            matchFlags = new boolean[3];
            matchDone = new boolean[]{false, false, false};
            int segment = -1;
            // A random choice sets the layout: either card 1 belongs to the left picture and cards
            // 2 and 3 to the right, or the reverse. The list shared by cards 2 and 3 loses its
            // first pick so the two differ, which needs at least two entries there.
            if (TimerStore.nextRandom() % 2 > 0) {
                matchFlags[0] = true;
                Widget match1 = new Widget(answerCards[0]);
                addWrappedText(match1, (String) splits1[1].elementAt(TimerStore.nextRandom() % splits1[1].size()), 3);
                buttons.addElement(match1);
                segment = TimerStore.nextRandom() % splits2[1].size();
                matchFlags[1] = false;
                Widget match2 = new Widget(answerCards[1]);
                addWrappedText(match2, (String) splits2[1].elementAt(segment), 3);
                buttons.addElement(match2);
                splits2[1].removeElementAt(segment);
                segment = TimerStore.nextRandom() % splits2[1].size();
                matchFlags[2] = false;
                Widget match3 = new Widget(answerCards[2]);
                addWrappedText(match3, (String) splits2[1].elementAt(segment), 3);
                buttons.addElement(match3);
            } else {
                matchFlags[0] = false;
                Widget match1 = new Widget(answerCards[0]);
                addWrappedText(match1, (String) splits2[1].elementAt(TimerStore.nextRandom() % splits2[1].size()), 3);
                buttons.addElement(match1);
                segment = TimerStore.nextRandom() % splits1[1].size();
                matchFlags[1] = true;
                Widget match2 = new Widget(answerCards[1]);
                addWrappedText(match2, (String) splits1[1].elementAt(segment), 3);
                buttons.addElement(match2);
                splits1[1].removeElementAt(segment);
                segment = TimerStore.nextRandom() % splits1[1].size();
                matchFlags[2] = true;
                Widget match3 = new Widget(answerCards[2]);
                addWrappedText(match3, (String) splits1[1].elementAt(segment), 3);
                buttons.addElement(match3);
            }
            choiceImages = new Image[2];
            ResourceLoader.openPack("package");
            choiceImages[0] = ResourceLoader.loadImage(firstImageId);
            choiceImages[1] = ResourceLoader.loadImage(secondImageId);
            // The pictures are also added as buttons 4 and 5, which are used only for hit tests.
            buttons.addElement(new Widget(choiceImages[0]));
            buttons.addElement(new Widget(choiceImages[1]));
            selectedMatch = -1;
            matchCount = 0;
            // The record's question text is replaced by a fixed instruction string for display.
            questionText = StringTable.get(107);
            answered = false;
            TimerStore.setTimer(17000, 0);
            screenState = 7;
            pressedButton = -1;
        } catch (Exception ex) {
            System.out.println("Fail to loadmatch relation question.");
            ex.printStackTrace();
        }
    }

    /** 選択肢文字列を '§' で 2 つに分け、それぞれを '¦' で区切ったリストを返す */
    private static Vector[] splitChoices(String text) {
        // The text must contain a §, or the second lookup throws; for example, A¦B§C¦D¦E gives [A,
        // B] and [C, D, E].
        Vector[] choices = new Vector[2];
        Vector parts = splitString(text, '\u00a7');
        choices[0] = splitString((String) parts.elementAt(0), '\u00a6');
        choices[1] = splitString((String) parts.elementAt(1), '\u00a6');
        return choices;
    }

    /** target 文字で区切る (最後の要素以外は trim して空なら捨てる) */
    private static Vector splitString(String text, char target) {
        // Pieces before each separator are trimmed and kept only if non-empty, but the tail is
        // added as it is. For example, a ¦ ¦b gives [a, b], while x¦ gives x followed by an empty
        // string.
        Vector arr = new Vector();
        int i;
        String tmpSubStr;
        while (text.indexOf(target) != -1) {
            if ((tmpSubStr = text.substring(0, i = text.indexOf(target)).trim()).length() > 0) {
                arr.addElement(tmpSubStr);
            }
            text = text.substring(i + 1, text.length());
        }
        arr.addElement(text);
        return arr;
    }

    /** ボタン内に文字列を折り返して配置する */
    private static void addWrappedText(Widget button, String text, int font) {
        // Wraps to 95% of the button width, so the text stays inside the card edges.
        Vector lines = TextUtil.wrapText(font, text, button.width * 95 / 100);
        // Lines are spaced 1.5 font heights apart and centred on the button; three lines at font
        // height 12 sit at -18, 0 and 18.
        int startY = -((lines.size() - 1) * TextUtil.getFontHeight(font) * 3 / 4), yOfs = TextUtil.getFontHeight(font) * 3 / 2;
        for (int i = 0; i < lines.size(); i++) {
            button.addText((String) lines.elementAt(i), font, 0, startY, Graphics.HCENTER | Graphics.VCENTER);
            startY += yOfs;
        }
    }

    /** pointer move */
    public static void updateHover(int x, int y) {
        // On the match screen, cards already answered (buttons 1 to 3 with matchDone set) are
        // skipped and keep no hover state; handleClick and handleRelease use the same filter.
        if (inputLocked) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (screenState != 7 || i <= 0 || i >= 4 || !matchDone[i - 1]) {
                getButton(i).pressed = getButton(i).contains(x, y);
            }
        }
    }

    /** pointer click */
    public static void handleClick(int x, int y) {
        if (inputLocked) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            // Only the first button hit is taken, and only when no press is pending, so each press
            // waits for the draw method to consume it.
            if ((screenState != 7 || i <= 0 || i >= 4 || !matchDone[i - 1]) && getButton(i).contains(x, y) && pressedButton < 0) {
                pressedButton = i;
                break;
            }
        }
        // Set by every unlocked tap, whether or not it hits a button; only drawTurnScreen reads
        // it, and nextQuestion clears it.
        turnScreenTapped = true;
    }

    /** pointer click release */
    public static void handleRelease(int x, int y) {
        if (inputLocked) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (screenState != 7 || i <= 0 || i >= 4 || !matchDone[i - 1]) { 
                getButton(i).pressed = getButton(i).contains(x, y);
            }
        }
    }

    /**
     * タイルシートを読み込み、[画像, セルごとの矩形番号, 矩形一覧] を Vector で返す。
     */
    private static Vector loadTileSheet(int imageId, int dataId) {
        // Data layout: a short count, count shorts mapping each cell to a rect, then count groups
        // of four shorts (x, y, width, height). drawTileScreen indexes the order by cells 0 to 48,
        // so count must be at least 49.
        Vector vec = new Vector();
        int[] order = null;
        int[][] rects = null;
        int count;
        try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(ResourceLoader.loadData(dataId)));
            order = new int[count = data.readShort()];
            rects = new int[count][4];
            for (int i = 0; i < count; i++) {
                order[i] = data.readShort();
            }
            for (int i = 0; i < count; i++) {
                rects[i][0] = data.readShort();
                rects[i][1] = data.readShort();
                rects[i][2] = data.readShort();
                rects[i][3] = data.readShort();
            }
            data.close();
            vec.addElement(ResourceLoader.loadImage(imageId));
            vec.addElement(order);
            vec.addElement(rects);
        } catch (Exception ex) {
            System.out.println("Fail to load game data.");
            ex.printStackTrace();
        }
        // After a failure the Vector is empty, so loadGuessQuestion's elementAt(0) throws into its
        // own catch and nextQuestion skips the question.
        return vec;
    }
}
