/*
 * Runs an in-game shop as a state machine that lists four paid items, shows an advert, takes a
 * payment channel through confirm, send and result steps, and then grants the goods bought. Each
 * key press in onKeyPress changes `state` and calls showPage, which prepares a text through
 * startText. paint and drawText then render that text one char at a time, handling `$` colour
 * codes and wrapping. The payment channel calls back into loadSmsParams, onPayConfirmed and
 * setPayResult, and a success result runs applyPurchase. Purchase flags and paidStatus are static:
 * they are loaded from record 1 of a record store when the single instance is built, and written
 * back in onHide only if a payment was started.
 */
package unnamed;

import com.synolix.spicyredcliff.mian.SpicyRedCliff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Singleton shop scene; the private constructor means it is only built through getInstance.
 */
public final class PayScreen extends Scene
{
    // 支付商品
    //
    // 0： 全剧情，4元
    // 1： 麻辣钱庄，2元，兑换纹银十万两
    // 2： 有福同享，2元，队伍升级5级
    // 3： 放鸽专家，2元，放鸽令牌

    private static final byte PAY_MENU = 0;
    /**
     * State values; each equals the PAGE_ id with the same suffix, so showPage is called with the
     * state itself as the page id.
     */
    private static final byte PAY_CONFIRM = 1;
    private static final byte PAY_PAYING = 2;
    private static final byte PAY_WAITING = 3;
    private static final byte PAY_RESULT = 4;
    private static final byte PAY_PURCHASED = 5;
    
    // 支付结果
    private static final byte PAY_FAIL_NORMAL = -1;
    /**
     * Result codes passed to setPayResult; payResult starts at PAY_FAIL_NORMAL until a result
     * arrives.
     */
    private static final byte PAY_FAIL_CANCEL = 0;
    private static final byte PAY_SUCCESS = 1;

    // 页面id
    private static final byte PAGE_MENU = 0;
    /**
     * Page ids for showPage, numerically equal to the PAY_ states above.
     */
    private static final byte PAGE_CONFIRM = 1;
    private static final byte PAGE_PAYING = 2;
    private static final byte PAGE_WAITING = 3;
    private static final byte PAGE_RESULT = 4;
    private static final byte PAGE_PURCHASED = 5;

    /**
     * Not assigned in this class; exitPay dereferences it, so it must be set before the right soft
     * key is pressed on the menu.
     */
    public GameState game;
    private static PayScreen instance;
    
    /**
     * Cached in the constructor and not read elsewhere in this class.
     */
    private AppSingleton app;
    // 状态
    private byte state = 0;
    /**
     * Index shared by itemNames, itemCodes, adTexts, prices, paidStatus and successMessages, all
     * of length 4, so it must stay in 0..3.
     */
    private byte selected = 0;
    /**
     * Built lazily by loadResources; showPage, onKeyPress, paint, update and onHide all index it,
     * so loadResources must run first.
     */
    private Label[] items;
    
    // 商品名称
    private String[] itemNames =
    {
        "1.全剧情$D开启", "2.\u9ebb\u8fa3\u94b1\u5e84$D(\u5151\u6362\u94f6\u4e24)", "3.\u6709\u798f\u540c\u4eab$D(\u961f\u4f0d\u5347\u7ea7)", "4.放鸽$D专家" 
    };

    // 与商品名称对应的计费点代码
    private String[] itemCodes =
    {
        "03", "04", "02", "01"
    };
    
    // 广告文字
    private String[] adTexts = 
    {
        // 0: 全剧情
        "背哥最终能否$C与小乔喜结良缘$B?又会与$C草船借箭,火烧赤壁$B有着怎样的联系?购买即$D送背哥专属五件套!$E信息费4元,不含通信费",
        // 1: 麻辣钱庄
        "没钱不用愁,$D获得纹银十万两,还送大还丹,还魂散各5颗!$E信息费2元,不含通信费",
        // 2: 有福同享
        "迅速提升全队等级5级,并补满生命和内力!还送$D大还丹,还魂散各5颗!$E信息费2元,不含通信费",
        // 3: 放鸽
        "购买放鸽令牌,以$C无敌姿态笑傲飞鸽界$B,是您赢得放鸽大赛的终极利器!$E信息费2元,不含通信费"
    };
    
    /**
     * Fragments that buildMessage joins with numbers: entries 0-4 and 8 form the send prompt, and
     * entries 5-7 form the progress line.
     */
    private String[] smsLabels =
    {
        "信息费",
        "元,共需发送",
        "条短信,",
        "元/条,不含基本通信费.已发送",
        "条",
        "正在发送第",
        "条,共",
        "条,请稍候!",
        ",是否开始发送?"        
    };
    
    /**
     * The five SMS counters are filled only by loadSmsParams and are read only for display in
     * buildMessage; smsLess is logged but never displayed.
     */
    private int smsTotal; // 短信总条数
    private int smsPast;
    private int smsCurrent;
    private int smsLess;
    private int smsChargePerOnce; // 每条短信计费
    
    /**
     * Indexed by selected and appended after failMessages[2] when a payment succeeds.
     */
    private String[] successMessages =
    {
        // 0: 全剧情
        "你已经$D成功购买了全剧情$B!背哥极品$C赤炼套装$B也已被您收入囊中(请及时装备)!$E精彩剧情即将无阻碍呈现",
        // 1: 纹银十万两
        "你已经$D成功兑换纹银十万两$B,并获得$C补品大礼包!",
        // 2: 全员等级五级
        "你已经$D成功提升全员等级五级,外带满状态$B,并获得$C补品大礼包!",
        // 3: 放鸽
        "你已经$D成功购买了$E放鸽大师令牌!"
    };
    
    /**
     * Mixed message table: 0 and 1 are result texts, 3 is the suffix added to bought menu
     * captions, and 4 is the already-bought page text.
     */
    private String[] failMessages = 
    {
        // 0: 支付失败
        "支付失败(未成功计费),请检查手机设置或联系客服.",
        // 1: 取消
        "支付被取消(未成功计费),请注意保存!",
        // 2: 支付成功
        "支付成功!请注意保存支付结果和游戏进度!",
        // 3: 已购买标记
        "(已购买)",
        // 4: 已经购买过
        "已成功购买,无需重复支付!"
    };
    
    // 商品价格
    private byte prices[] = 
    {
        4, 2, 2, 2
    };
    
    // 支付状态
    private static byte[] paidStatus = new byte[4];
    
    // 支付结果
    private byte payResult = -1;
    
    // 是否已经购买各个商品
    public static boolean[] purchased = new boolean[2]; // true代表已购买, false代表未购买
    
    /**
     * Set as soon as a payment starts, before its outcome is known; onHide writes the record only
     * while this is true.
     */
    private static boolean needSave = false;
    
    /**
     * Stays null if the image fails to load in the constructor.
     */
    private Image payImage;

    // ----------------
    // 计费
    // ----------------
    private static PayChannel payChannel;
    
    // 计费记录
    public RecordStore recordStore;
    
    // ----------------
    // 绘制文字所用
    // ----------------
    private String text; // 显示内容
    /**
     * Text box set by startText; drawText clips to it and places every glyph relative to its
     * top-left corner.
     */
    private int clipX; // 裁剪区域
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    /**
     * Layout parameters copied in by startText and read by drawText and drawCharAt.
     */
    private byte lineSpacing = 0; // 行间距
    private byte charSpacing = 0; // 字间距
    private int charCount = 0; // 已显示字符数
    private byte alignMode = -1; // 排版模式
    private int lineY = 0; // 当前写字的位置 
    private int lineX = 0;
    /**
     * An anchor of 0 is treated by MIDP drawing calls as TOP|LEFT; drawText switches it to
     * TOP|RIGHT for right-to-left modes.
     */
    private int charAnchor = 0x00000; // 写字所用的锚点
    private int textColor = 0xffffffff;
    
    /**
     * Starts at -1, so the first timing check in drawText always passes.
     */
    private long lastTickMillis = -1; // 上一次显示文字的时间
    /**
     * Starts at -1, and every startText call in this class also passes -1, so text appears all at
     * once.
     */
    private int charDelay = -1; // 每个字的显示间隔，小于0为不限
    
    // 唯一实例
    public static PayScreen getInstance()
    {
        // The channel is created only together with the first instance and is given that instance
        // as listener, so payment callbacks reach this screen.
        if (instance == null)
        {
            instance = new PayScreen();
            payChannel = PayChannel.create(SpicyRedCliff.getInstance());
            payChannel.setListener(instance);
        }
        return instance;
    }
    
    private PayScreen()
    {
        // Loads the menu image, then the saved purchase record; the order open, load, close
        // matters because loadRecord needs an open store.
        app = AppSingleton.getInstance();
        // 读取支付画面
        try
        {
            // On failure the exception is only logged, so paintMenu later draws with a null image.
            payImage = Image.createImage("/h/paystore.png");
        }
        catch (IOException exception)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + exception);
            exception.printStackTrace();
            Log.newLine();
        }
        
        // 读取购买情况
        openRecord();
        // loadRecord may add the first placeholder record itself, so the store is still open at
        // that point.
        try
        {
            loadRecord();
        }
        catch (IOException exception)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + exception);
            exception.printStackTrace();
            Log.newLine();
        }
        closeRecord();
    }
    
    // 显示页面
    private void showPage(int tag)
    {
        // The menu page only updates captions and the highlight; every other page builds its text
        // through startText.
        String text = "";
        switch (tag)
        {
            case PAGE_MENU:
                // Only items 0 and 3 can show the bought suffix, because purchased has two flags:
                // purchased[0] for item 0 and purchased[1] for item 3.
                if (purchased[0])
                {
                    items[0].setCaption(itemNames[0] + failMessages[3]);
                }
                
                if (purchased[1])
                {
                    items[3].setCaption(itemNames[3] + failMessages[3]);
                }

                // Re-highlights the current item, since onKeyPress and onHide clear the flag when
                // leaving it.
                items[selected].selected = true;
                break;
            case PAGE_CONFIRM:
                text = adTexts[selected];
                // Delay -1 shows the whole text at once; row gap 4, char gap 2, a 168x176 box at
                // (36,62) inside the panel, and mode 0 for left-to-right rows.
                this.startText(text, -1, 4, 2, 36, 62, 168, 176, 0);
                break;
            // 询问是否开始发送
            case PAGE_PAYING:
            // 正在发送
            case PAGE_WAITING:
            // 显示支付结果
            case PAGE_RESULT:
                // 依据目前所处的步骤显示不同的消息
                // 如果正在计费，那么文字格式如下:
                // 正在发送第3条,共49条,请稍候!
                // 如果计费失败或成功，那么显示对应的结果
                text = buildMessage(state);
                // These three pages clear the whole screen to black, so the text box is widened to
                // 204x176 at (18,18).
                this.startText(text, -1, 4, 2, 18, 18, 204, 176, 0);
                break;
            case PAGE_PURCHASED:
                // 已购买过的商品
                text = failMessages[4];
                this.startText(text, -1, 4, 2, 36, 62, 168, 176, 0);
                break;
        }
    }
    
    /**
     * The argument is ignored; labels are made only once, each 30 pixels below the previous one,
     * so item 2 sits at y = 60 + 2*30 = 120 relative to the panel origin.
     */
    public void loadResources(int arg)
    {
        if (items == null)
        {
            items = new Label[itemNames.length];
            for (byte i = 0; i < itemNames.length; i++)
            {
                items[i] = new ScrollingText(40, 60 + i * 30, 96, 30, 0, '*');
                items[i].setStyle(4, 0, 2, 0, 500);
                items[i].setLayout(null, itemNames[i], Globals.smallFont, 'B', 2, 2, 0);
            }
        }
    }
    
    public void onShow()
    {
        System.out.println("in");
        this.showPage(state);
    }
    
    /**
     * Lets a caller open the shop on a given state and item; nothing checks the range, and onShow
     * then shows that page.
     */
    public void setSelection(int p_state, int p_selected)
    {
        this.state = (byte) p_state;
        this.selected = (byte) p_selected;
    }
    
    public void onKeyRelease(int keyCode)
    {
    }

    public void onKeyPress(int keyCode)
    {
        // On the menu, the right soft key leaves the shop; in the other states it works as "back"
        // and is handled below.
        if ((keyCode == GameConfig.keySoftRight) && state == PAY_MENU)
        {
            exitPay();
            return;
        }
        
        switch (state)
        {
            case PAY_MENU:
                // 50 and 56 are the MIDP KEY_NUM2 and KEY_NUM8 codes, used here as up and down; 53
                // below is KEY_NUM5.
                if ((keyCode == GameConfig.keyUp) || (keyCode == 50))
                {
                    items[selected].reset();
                    items[selected].selected = false;
                    selected--;
                    // Wraps upward: from item 0, selected becomes -1 and is reset to 3.
                    selected = selected > -1 ? selected : (byte) (itemNames.length - 1);
                    items[selected].selected = true;
                }
                else if ((keyCode == GameConfig.keyDown) || (keyCode == 56))
                {
                    items[selected].reset();
                    items[selected].selected = false;
                    selected++;
                    // Wraps downward: from item 3, selected becomes 4 and is reset to 0.
                    selected = (selected < itemNames.length) ? selected : 0;
                    items[selected].selected = true;
                }
                else if ((keyCode == 53) || (keyCode == GameConfig.keyFire) || (keyCode == GameConfig.keySoftLeft))
                {
                    // Every item goes to the advert page except items 0 and 3 once bought; items 1
                    // and 2 have no bought flag and can be bought again.
                    state = PAY_CONFIRM;
                    switch (selected)
                    {
                        // 全剧情
                        case 0:
                            // selected is 0 in this case, so this reads purchased[0].
                            if (purchased[selected])
                            {
                                state = PAY_PURCHASED;
                            }
                            break;
                            
                        case 3:
                            if (purchased[1])
                            {
                                state = PAY_PURCHASED;
                            }
                            break;
                    }
                    showPage(state);
                }
                break;
            case PAY_CONFIRM:
                // 确定支付
                if (keyCode == GameConfig.keySoftLeft)
                {
                    // Channel parameters as strings: billing code, price, this item's stored
                    // paidStatus, and a fixed "0"; for example item 1 gives {"04", "2", status,
                    // "0"}.
                    String[] consumeCodePrice =
                    {
                        itemCodes[selected], prices[selected] + "", paidStatus[selected] + "", "0"
                    };
                    
                    payChannel.setParams(consumeCodePrice);
                    payChannel.pay();
                    
                    // Marked before the outcome, so onHide persists any paidStatus the channel
                    // reports through loadSmsParams.
                    needSave = true;
                    
                    // 点击“支付”后转入询问是否开始发送的状态
                    state = PAY_PAYING;
                    showPage(state);
                }
                else if (keyCode == GameConfig.keySoftRight)
                {
                    state = PAY_MENU;
                    // 恢复原来的页面
                    showPage(state);
                }
                break;
            // 询问是否开始发送的阶段
            case PAY_PAYING:
                if (keyCode == GameConfig.keySoftLeft)
                {
                    // 继续执行
                    payChannel.confirm();
                    // 开始发送
                    state = PAY_WAITING;
                    showPage(state);
                }
                else if (keyCode == GameConfig.keySoftRight)
                {
                    // The state is not changed here.
                    payChannel.cancel();
                }
                break;
            // 正在发送的阶段
            case PAY_WAITING:
                // Keys are ignored while sending; only onPayConfirmed or setPayResult leave this
                // state.
                break;
            // 显示支付结果
            case PAY_RESULT:
                if (keyCode == GameConfig.keySoftRight)
                {
                    // 从支付结果页返回
                    state = PAY_MENU;
                    showPage(state);
                }
                break;
            case PAY_PURCHASED:
                if (keyCode == GameConfig.keySoftRight)
                {
                    // 从已购买提示页返回
                    state = PAY_MENU;
                    showPage(state);
                }
                break;
        }
    }
    
    /**
     * Always resets to the menu with item 0 for the next visit, and saves purchases only if a
     * payment was started since the last save.
     */
    public void onHide()
    {
        // 隐藏时，恢复初始位置
        state = PAY_MENU;
        // items must already exist, as for the other handlers.
        items[selected].reset();
        items[selected].selected = false;
        selected = 0;
        if (needSave)
        {
            openRecord();
            saveRecord();
            closeRecord();
            needSave = false;
        }
    }
    
    // 绘制
    public void paint(Graphics g)
    {
        // 绘制半透明区域
        UiRenderer.drawDarkPanel(g, 32, 58, 176, 204);
        
        // The dark panel is drawn first; the send, progress and result pages then fill the whole
        // screen black over it.
        switch (state)
        {
            // 商品列表页面
            case PAY_MENU:
                paintMenu(g);
                break;
            case PAY_CONFIRM:
                paintConfirm(g);
                break;
            case PAY_PAYING:
                paintSendPrompt(g);
                break;
            case PAY_WAITING:
                paintSending(g);
                break;
            case PAY_RESULT:
            case PAY_PURCHASED:
                paintResult(g);
                break;
        }
    }
    
    private void paintMenu(Graphics g)
    {
        // The image is centred horizontally at y 68, over the item labels.
        g.drawImage(payImage, GameConfig.halfWidth, 68, Graphics.HCENTER | Graphics.TOP);
        // 绘制支付项目
        for (byte i = 0; i < itemNames.length; i++)
        {
            // (32,58)为坐标原点
            items[i].paint(g, 32, 58);
        }
        
        // 绘制选择指示
        clipToScreen(g);
        // offset alternates 2 and 0 every five frames, so the two hands move apart and back
        // together.
        int offset = ((GameCanvas.frameCounter) % 10) < 5 ? 2 : 0;
        // Row y from loadResources plus the panel origin 58; for example, selected 1 gives 60 + 30
        // + 58 = 148.
        int handY = 60 + selected * 30 + 58;
        // The left hand is right-anchored at x 62 - offset, and its mirrored copy starts at 178 +
        // offset, framing the selected label.
        g.drawImage(Assets.handImage, 62 - offset, handY, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(Assets.handImage, 0, 0, Assets.handImage.getWidth(), Assets.handImage.getHeight(), Sprite.TRANS_MIRROR, 178 + offset, handY, 0);
        
        // 绘制按钮
        UiRenderer.drawYesIcon(g, 32, 262, 208, 262);
        // Both button icons get the same panel-bottom coordinates.
        UiRenderer.drawBackIcon(g, 32, 262, 208, 262);
    }
    
    private void paintConfirm(Graphics g)
    {
        // The advert page keeps the shared panel background behind the text.
        drawText(g);
        // 绘制按钮
        UiRenderer.drawYesIcon(g, 32, 262, 208, 262);
        UiRenderer.drawBackIcon(g, 32, 262, 208, 262);
    }
    
    // 显示是否开始发送的询问
    private void paintSendPrompt(Graphics g)
    {
        // 消除背景
        g.setColor(0);
        // Black full-screen fill hides the menu panel behind the send prompt.
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        // 绘制文字
        drawText(g);
        
        // 绘制按钮
        UiRenderer.drawYesIcon(g, 0, GameConfig.screenHeight, GameConfig.screenWidth, GameConfig.screenHeight);
        // Both yes and back icons are shown, matching the left and right soft keys handled in the
        // PAY_PAYING state.
        UiRenderer.drawBackIcon(g, 0, GameConfig.screenHeight, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    // 正在发送，不显示按钮
    private void paintSending(Graphics g)
    {
        // 消除背景
        g.setColor(0);
        // No icons are drawn, matching the PAY_WAITING state, which ignores keys.
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        // 绘制文字
        drawText(g);
    }
    
    private void paintResult(Graphics g)
    {
        // 消除背景
        g.setColor(0);
        // Only the back icon is shown, since only the right soft key is handled on the result and
        // already-bought pages.
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        // 绘制文字
        drawText(g);
        
        // 绘制按钮
        UiRenderer.drawBackIcon(g, 0, GameConfig.screenHeight, GameConfig.screenWidth, GameConfig.screenHeight);
    }
    
    // ------------------------
    // 文字绘制相关代码
    // ------------------------
    
    /**
     * 开始显示一个文本。
     * @param text 文本主体
     * @param charTime 每个字的显示间隔，单位为ms，不大于0时立即显示全部文字
     * @param rowGap 行间距
     * @param charGap 字间距
     * @param clipX 显示的文本框左顶点x
     * @param clipY 显示的文本框左顶点y
     * @param clipWidth 显示的文本框宽度
     * @param clipHeight 显示的文本框高度
     * @param alignMode 排版模式，0为横排从左往右，1为竖排从左往右，2为横排从右往左，3为竖排从右往左，-1按1处理
     */
    private void startText(String text, int charTime, int rowGap, int charGap, int clipX, int clipY, int clipWidth, int clipHeight, int alignMode)
    {
        // 存储重要属性
        this.text = text;
        // A delay above 0 reveals the text from zero chars; any other value shows all of it at
        // once.
        this.charDelay = charTime;
        
        this.charCount = charDelay > 0 ? 0 : this.text.length();
        this.lineSpacing = (byte) rowGap;
        this.charSpacing = (byte) charGap;
        
        // 显示区域
        this.clipX = clipX;
        this.clipY = clipY;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
        
        // Only -1 is remapped to mode 1; other values, including invalid ones, are stored as
        // given.
        switch (alignMode)
        {
            case -1:
                alignMode = 1;
                break;
        }
        
        // 设置排版模式
        this.alignMode = (byte) alignMode;
    }
    
    /**
     * 重设写字的开始位置
     */
    private void resetTextPosition()
    {
        // Called at the start of each drawText, so the whole text is laid out again from the start
        // on every frame; right-to-left modes start at the box's right edge.
        switch (this.alignMode)
        {
            case 0:
            case 1:
                lineX = 0;
                lineY = 0;
                break;
            case 2:
            case 3:
                lineX = clipWidth;
                lineY = 0;
                break;
        }
    }
    
    /**
     * 绘制一段文字。按照预设的规则显示。
     * @param g
     */
    private void drawText(Graphics g)
    {
        // 文字裁剪区
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Glyph widths come from the same font in the loop below, so wrapping matches what is
        // drawn.
        g.setFont(Globals.smallFont);
        g.setColor(textColor);
        
        resetTextPosition();
        
        // i指明当前字符串的位置
        int i = 0, charWidth = 0;
        char ch;
        
        // 依据自动控制模式来换行和写字
        while (i < this.charCount)
        {
            // 获得第i个字符
            ch = text.charAt(i++);
            // '\n' and '$' are control chars; any other char is drawn.
            switch (ch)
            {
                // 遇到换行控制符，需要换行
                case '\n':
                    // A line feed only moves the pen to the next row or column and draws nothing.
                    drawCharAt(true, charWidth, g, ch);
                    // 控制符不占显示字数
                    if (charCount <= i)
                    {
                        charCount = i + 1;
                    }
                    break;
                // 遇到颜色控制符，执行颜色方法
                case '$':
                    // The char after '$' is a colour code, so each escape consumes two chars; for
                    // "$Dab" with charCount 1, the escape pushes charCount to 3 and only 'a' is
                    // drawn.
                    setColorFor(g, text.charAt(i++));
                    
                    // 控制符不占显示字数
                    if (charCount <= i)
                    {
                        charCount = i + 1;
                    }
                    break;
                // 遇到需要显示的字
                default:
                    // 获得字符宽度
                    charWidth = Globals.smallFont.charWidth(ch);
                    switch (alignMode)
                    {
                        // 从右往左排时使用右上锚点
                        case 2:
                            charAnchor = Graphics.TOP | Graphics.RIGHT;
                            break;
                        case 3:
                            charAnchor = Graphics.TOP | Graphics.RIGHT;
                            break;
                    }
                    drawCharAt(false, charWidth, g, ch);
                    break;
            }
        }
        
        // 控制字符总显示数
        if ((charDelay < 0) || (System.currentTimeMillis() - lastTickMillis > charDelay))
        {
            charCount = (charCount < text.length()) ? (charCount + 1) : charCount;
            lastTickMillis = System.currentTimeMillis();
        }
        
        // Restores the full-screen clip after drawing inside the text box.
        clipToScreen(g);
    }
    
    /**
     * Places one glyph, or only moves the pen for a line feed, wrapping when the next glyph would
     * reach the box edge; all coordinates are offsets from clipX and clipY.
     */
    private void drawCharAt(boolean isLineFeed, int charWidth, Graphics g, char ch)
    {
        // 依据模式绘制字
        switch (this.alignMode)
        {
            // 当正常写字
            case 0:
                // 检查是否需要换行
                if (isLineFeed || (lineX + charWidth) >= clipWidth)
                {
                    // Wraps when the glyph would reach the right edge; for example, with width
                    // 168, lineX 160 and a glyph 12 wide, 172 >= 168 starts a new row.
                    lineX = 0;
                    // 增加当前行的纵坐标
                    lineY += Globals.middleFontSizeEx + lineSpacing;
                    if (isLineFeed)
                    {
                        return;
                    }
                }
                
                g.drawChar(ch, clipX + lineX, clipY + lineY, charAnchor);
                // 增加写字的横坐标
                lineX += charWidth + charSpacing;
                break;
            // 竖排，从左往右
            case 1:
                // 检查是否需要换列
                if (isLineFeed || (lineY + Globals.middleFontSizeEx) >= clipHeight)
                {
                    // Vertical mode moves one column right and returns to the top when a glyph
                    // would reach the box bottom.
                    lineX += Globals.middleFontSizeEx + charSpacing;
                    lineY = 0;
                    if (isLineFeed)
                    {
                        return;
                    }
                }
                
                g.drawChar(ch, clipX + lineX, clipY + lineY, charAnchor);
                
                // 增加行的纵坐标
                lineY += Globals.middleFontSizeEx + lineSpacing;
                break;
            // 横排，从右往左
            case 2:
                // 检查是否需要换行
                if (isLineFeed || (lineX - charWidth) <= 0)
                {
                    // Right-to-left mode returns to the right edge and moves down a row when the
                    // pen would reach x 0.
                    lineX = clipWidth;
                    // 增加当前行的纵坐标
                    lineY += Globals.middleFontSizeEx + lineSpacing;
                    if (isLineFeed)
                    {
                        return;
                    }
                }
                
                g.drawChar(ch, clipX + lineX, clipY + lineY, charAnchor);
                // 减少写字的横坐标
                lineX -= charWidth + charSpacing;
                break;
            // 竖排，从右往左
            case 3:
                // 检查是否需要换列
                if (isLineFeed || (lineY + charWidth) >= clipHeight)
                {
                    // This mode tests the glyph width against the height and moves the column
                    // leftward.
                    lineX -= Globals.middleFontSizeEx + charSpacing;
                    lineY = 0;
                    if (isLineFeed)
                    {
                        return;
                    }
                }
                
                g.drawChar(ch, clipX + lineX, clipY + lineY, charAnchor);
                
                // 增加行的纵坐标
                lineY += Globals.middleFontSizeEx + lineSpacing;
                break;
        }
    }
    
    /**
     * 根据字符改变颜色
     * @param g
     */
    public static void setColorFor(Graphics g, char ch)
    {
        // The colour stays in effect for all following glyphs until the next '$' escape or the
        // next drawText call.
        g.setColor(ResourceIds.colorOf(ch));
    }
    
    public void onPointer(int x, int y)
    {
    }
    
    // 更新画面
    public void update()
    {
        // 依据当前的状态更新
        switch (state)
        {
            // 菜单状态时
            case PAY_MENU:
                // Only menu labels need per-frame updates; text pages advance inside drawText.
                for (int i = 0; i < items.length; i++)
                {
                    items[i].update();
                }
                break;
        }
    }

    // --------------------------------------------
    // 一些特殊事件的处理
    // --------------------------------------------
    // 根据所处的步骤构建消息
    private String buildMessage(int step)
    {
        // A step that does not match a case, or an unknown payResult, yields an empty text.
        String msg = "";
        switch (step)
        {
            case PAGE_PAYING:
                // For example, price 4, total 2, 2 per message and 0 sent gives
                // "信息费4元,共需发送2条短信,2元/条,不含基本通信费.已发送0条,是否开始发送?".
                msg = smsLabels[0] + prices[selected] + smsLabels[1] + smsTotal + smsLabels[2] + smsChargePerOnce + smsLabels[3] + smsPast + smsLabels[4] + smsLabels[8];
                break;
            case PAGE_WAITING:
                // For example, message 1 of 2 gives "正在发送第1条,共2条,请稍候!".
                msg = smsLabels[5] + smsCurrent + smsLabels[6] + smsTotal + smsLabels[7];
                break;
            case PAGE_RESULT:
                switch (payResult)
                {
                    case PAY_FAIL_NORMAL:
                        msg = failMessages[0];
                        break;
                    case PAY_FAIL_CANCEL:
                        msg = failMessages[1];
                        break;
                    case PAY_SUCCESS:
                        // The common success line, followed by the message for the item that was
                        // bought.
                        msg = failMessages[2] + successMessages[selected];
                        break;
                }
                break;
        }
        return msg;
    }
    
    // 支付结果
    public void setPayResult(int result)
    {
        // Goods are granted only on success, but every result moves to the result page.
        this.payResult = (byte) result;
        //查询是否支付成功
        switch (payResult)
        {
            case PAY_SUCCESS:
                applyPurchase(selected);
                break;
        }
        
        state = PAY_RESULT;
        showPage(state);
    }
    
    // 兑换购买的商品
    private static void applyPurchase(int itemIndex)
    {
        // Static because it changes only static or global game data; the index is the menu item
        // number, 0 to 3.
        switch (itemIndex)
        {
            case 0:
                // 全剧情
                purchased[0] = true;
                // 专属五件套
                PackageStore.addItem(0, 7, 1);
                PackageStore.addItem(1, 12, 1);
                PackageStore.addItem(2, 18, 1);
                PackageStore.addItem(3, 24, 1);
                PackageStore.addItem(4, 30, 1);
                break;
            case 1:
                // 兑换银两
                paidStatus[1] = 0;
                // 增加10W纹银
                ActorRoster.addMoney(10 * 10000);
                // 大还丹、还魂散各5颗
                PackageStore.addItem(5, 1, 5);
                PackageStore.addItem(5, 4, 5);
                break;
            case 2:
                // 升级5级
                paidStatus[2] = 0;
                // 队伍升级5级
                for (int i = 0; i < ActorRoster.actors.length; i++)
                {
                    ActorRoster.upgradeActor(i, 5);
                }
                
                // 大还丹、还魂散各5颗
                PackageStore.addItem(5, 1, 5);
                PackageStore.addItem(5, 4, 5);
                break;
            case 3:
                // 放鸽令牌
                purchased[1] = true;
                // Also set again by loadRecord on start-up whenever purchased[1] was saved as
                // true.
                GameConfig.extraEnabled = true;
                break;
        }
    }
    
    // 接收短信计费参数
    public void loadSmsParams(int[] warningParams)
    {
        // Expects at least six values in this order: per-message charge, total, sent, current,
        // remaining, and the new paidStatus for the selected item.
        this.smsChargePerOnce = warningParams[0];
        this.smsTotal = warningParams[1];
        this.smsPast = warningParams[2];
        this.smsCurrent = warningParams[3];
        this.smsLess = warningParams[4];
        // Stored for the current item and saved on the next onHide, since needSave was set when
        // paying began.
        paidStatus[selected] = (byte) warningParams[5];
        
        Log.printLine("sms_ChargePerOnce=" + smsChargePerOnce);
        Log.printLine("sms_total=" + smsTotal);
        Log.printLine("sms_past=" + smsPast);
        Log.printLine("sms_current=" + smsCurrent);
        Log.printLine("sms_less=" + smsLess);
        Log.printLine("this.selected=" + selected + "    paidstatus=" + paidStatus[selected]);
    }
    
    // 计费通道通知，转入询问是否开始发送的页面
    public void onPayConfirmed()
    {
        // From the advert or progress page it returns to the send prompt; in any other state the
        // current page is just rebuilt.
        switch (state)
        {
            case PAY_CONFIRM:
            case PAY_WAITING:
                state = PAY_PAYING;
                break;
        }
        showPage(state);
    }
    
    // 打开支付记录
    private void openRecord()
    {
        try
        {
            // Created if it does not exist; on failure recordStore keeps its previous value, which
            // is null on the first call.
            recordStore = RecordStore.openRecordStore("SpicyRedCliff_pay_qq", true);
            return;
        } 
        catch (RecordStoreFullException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } 
        catch (RecordStoreNotFoundException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } 
        catch (RecordStoreException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }
        Log.newLine();
    }
    
    private void closeRecord()
    {
        try
        {
            // Errors are only logged.
            recordStore.closeRecordStore();
            return;
        } 
        catch (RecordStoreNotOpenException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        } 
        catch (RecordStoreException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }
        Log.newLine();
    }
    
    // 保存购买状态
    private void saveRecord()
    {
        // Record layout is interleaved, six bytes in all: purchased[0], paidStatus[0],
        // purchased[1], paidStatus[1], paidStatus[2], paidStatus[3].
        byte[] byteData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        
        try
        {
            for (byte i = 0; i < paidStatus.length; i++)
            {
                if (i < purchased.length)
                {
                    dataOutputStream.writeByte(purchased[i] ? 1 : 0);
                }
                // 商品支付情况
                dataOutputStream.writeByte(paidStatus[i]);
            }
            
            dataOutputStream.flush();
            byteArrayOutputStream.flush();
            byteData = byteArrayOutputStream.toByteArray();
        } 
        catch (IOException exception)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + exception);
            exception.printStackTrace();
            Log.newLine();
        }
        finally
        {
            try
            {
                dataOutputStream.close();
                byteArrayOutputStream.close();
            } 
            catch (IOException exception)
            {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + exception);
                exception.printStackTrace();
                Log.newLine();
            }
        }
        
        // Nothing is written if serialising failed.
        if (byteData == null)
        {
            return;
        }
        
        try
        {
            // 写入记录1
            recordStore.setRecord(1, byteData, 0, byteData.length);
            return;
        } 
        catch (RecordStoreNotOpenException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }
        catch (InvalidRecordIDException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }
        catch (RecordStoreFullException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
        }
        Log.newLine();
    }
    
    // 读取购买状态
    private void loadRecord() throws IOException
    {
        byte[] byteData = null;
        try
        {
            // A missing record 1 throws InvalidRecordIDException, which is handled below as the
            // first run.
            byteData = recordStore.getRecord(1);
        } 
        catch (RecordStoreNotOpenException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }
        catch (InvalidRecordIDException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
            
            // 第一次读写,添加一个占位记录
            byte[] init_data = new byte[1];
            try
            {
                // In a new store the first record added gets ID 1, so this one-byte placeholder
                // becomes record 1 for later saves.
                recordStore.addRecord(init_data, 0, init_data.length);
                return;
            } 
            catch (RecordStoreNotOpenException e2)
            {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e2);
                e2.printStackTrace();
            }
            catch (RecordStoreFullException e2)
            {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e2);
                e2.printStackTrace();
            }
            catch (RecordStoreException e2)
            {
                Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e2);
                e2.printStackTrace();
            }
            Log.newLine();
            return;
        }
        catch (RecordStoreException e)
        {
            Log.printLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }
        
        // A one-byte record is the placeholder, so the defaults stay: nothing bought and all
        // paidStatus 0.
        if ((byteData == null) || (byteData.length == 1))
        {
            return;
        }
        
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteData);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        
        // Reads back the six bytes in the same interleaved order saveRecord writes.
        for (byte i = 0; i < paidStatus.length; i++)
        {
            if (i < purchased.length)
            {
                purchased[i] = dataInputStream.readByte() != 0;
            }
            // 商品支付情况
            paidStatus[i] = dataInputStream.readByte();
        }
        
        // 已购买放鸽令牌
        if (purchased[1])
        {
            // Restores the effect of item 3 at start-up, since applyPurchase runs only at purchase
            // time.
            GameConfig.extraEnabled = true;
        }
    }
    
    // 依据商品代码查询是否已经购买
    public static boolean isPurchased(int code)
    {
        // Codes are the 1-based menu numbers: 1 is item 0 and 4 is item 3; every other code
        // returns false.
        boolean result = false;
        switch (code)
        {
            // 全剧情
            case 1:
                result = purchased[0];
                break;
            // 放鸽令牌
            case 4:
                result = purchased[1];
                break;
        }
        return result;
    }

    // 退出商店
    private void exitPay()
    {
        // 加入特效
        if (game.screenBlack)
        {
            // Starts a fade transition only while the game screen is black, then leaves the shop
            // through sub-state 0.
            Transition.initTransition(false);
            game.fadeState = -1;
        }
        game.changeSubState(0);
    }
}
