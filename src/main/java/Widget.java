/*
 * Builds drawable items as a small tree: a top-level Widget holds a list of children, each a leaf
 * that draws an image, a three-part tiled image, a string or a filled rectangle. setPosition gives
 * a top-level item its absolute top-left corner, while alignTo gives each child an offset from its
 * parent's centre, or from its corner for tiled backgrounds. paint hands each child to paintWith,
 * which adds the parent's position. While the parent is pressed, image and text children draw 4 px
 * right and down. contains tests the absolute box, and only after setPosition has run.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Widget {

    public final int width;
    public final int height;
    /**
     * Set by callers to show the pressed look; paintWith shifts image and text children by 4 px
     * while it is true.
     */
    public boolean pressed;
    private int font;
    private String text;
    public Image image;
    private int color;
    private Vector children;
    /**
     * False until setPosition runs; contains reports no hit before then.
     */
    private boolean placed;
    /**
     * Marks a leaf that draws its image as a left cap, a repeated middle and a right cap.
     */
    private boolean tiled = false;
	private int posX;
    private int posY;

    
    /**
     * Makes a leaf with no child list; leaves are drawn only through a parent's paint.
     */
    private Widget(int width, int height) {
        this.width = width;
        this.height = height;
        font = -1;
        pressed = false;
        image = null;
        text = null;
        children = null;
        placed = false;
        tiled = false;
    }
    
    /**
     * Starts with a full-size fill of the colour at index 0, which callers such as ItemCarousel
     * remove with removeChild(0).
     */
    public Widget(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.font = -1;
        this.pressed = false;
        this.image = null;
        this.text = null;
        this.children = new Vector();
        this.placed = false;
        this.tiled = false;
        this.addFill(color);
    }

    public Widget(String text, int font) {
        // Width and height come from the measured text, so the text child centred with
        // Graphics.HCENTER | Graphics.VCENTER fills the widget exactly.
        this.width = lib.TextUtil.measureText(font, text)[0];
        this.height = lib.TextUtil.getFontHeight(font);
        this.pressed = false;
        this.image = null;
        this.text = null;
        this.font = -1;
        this.children = new Vector();
        this.placed = false;
        this.tiled = false;
        this.addText(text, font, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
    }

    public Widget(Image image) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pressed = false;
        this.image = null;
        this.text = null;
        this.font = -1;
        this.children = new Vector();
        this.placed = false;
        this.tiled = false;
        this.addImage(image, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The image is added before the text, so the text draws on top.
     */
    public Widget(Image image, String text, int font) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pressed = false;
        this.image = null;
        this.text = null;
        this.font = -1;
        this.children = new Vector();
        this.placed = false;
        this.tiled = false;
        this.addImage(image, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        this.addText(text, font, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
    }

    public Widget(Image image, int width, int height) {
        this.width = width;
        this.height = height;
        this.pressed = false;
        this.image = null;
        this.text = null;
        this.font = -1;
        this.children = new Vector();
        this.tiled = false;
        // The tiled background goes in at index 0, so it draws beneath any child added later.
        this.addTiledBackground(image, width, height);
        this.placed = false;
    }

    public final void addFill(int color) {
        // Covers the whole widget; centring on setPosition moves it up and left by half its size,
        // e.g. 100x40 gives offset (-50,-20) from the parent centre.
        Widget fill = new Widget(this.width, this.height);
        fill.color = color;
        fill.setPosition(0, 0, Graphics.HCENTER | Graphics.VCENTER);
        // Inserted at index 0 so it paints first, under every other child.
        this.children.insertElementAt(fill, 0);
    }

    public final void addText(String text, int font, int x, int y, int anchor) {
        int[] size = lib.TextUtil.measureText(font, text);
        Widget textItem = new Widget(size[0], lib.TextUtil.getFontHeight(font));
        textItem.text = text;
        textItem.font = font;
        textItem.alignTo(x, y, anchor, this);
        this.children.addElement(textItem);
    }

    public final void addImage(Image image, int x, int y, int anchor) {
        Widget imgItem = new Widget(image.getWidth(), image.getHeight());
        imgItem.image = image;
        imgItem.alignTo(x, y, anchor, this);
        this.children.addElement(imgItem);
    }

    public final void addTiledBackground(Image image, int width, int height) {
        Widget item = new Widget(width, height);
        item.tiled = true;
        item.image = image;
        item.alignTo(0, 0, 0, this);
        this.children.insertElementAt(item, 0);
    }

    /**
     * Turns an anchored point into a top-left corner. HCENTER and VCENTER centre on that axis,
     * RIGHT and BOTTOM align that edge, e.g. width 60 with anchor RIGHT at x=200 gives posX 140.
     */
    public void setPosition(int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) > 0) {
            y -= this.height >> 1;
        }
        if ((anchor & Graphics.BOTTOM) > 0) {
            y -= this.height;
        }
        if ((anchor & Graphics.HCENTER) > 0) {
            x -= this.width >> 1;
        }
        if ((anchor & Graphics.RIGHT) > 0) {
            x -= this.width;
        }
        this.posX = x;
        this.posY = y;
        this.placed = true;
    }

    /**
     * Offsets are relative to the parent's centre, not its corner, because paintWith adds half the
     * parent size. LEFT and TOP move the origin to the parent's left and top edge.
     */
    private void alignTo(int x, int y, int anchor, Widget parent) {
        if ((anchor & Graphics.VCENTER) > 0) {
            y -= this.height >> 1;
        }
        if ((anchor & Graphics.HCENTER) > 0) {
            x -= this.width >> 1;
        }
        if ((anchor & Graphics.BOTTOM) > 0) {
            y = (parent.height - this.height * 3) / 2 + y;
        }
        if ((anchor & Graphics.RIGHT) > 0) {
            x = (parent.width - this.width * 3) / 2 + x;
        }
        // TOP shifts the offset by half the parent height, e.g. a parent 40 high with y=0 gives
        // -20, which is the parent's top edge once paintWith adds 20.
        if ((anchor & Graphics.TOP) > 0) {
            y = -parent.height / 2 + y;
        }
        if ((anchor & Graphics.LEFT) > 0) {
            x = -parent.width / 2 + x;
        }
        this.posX = x;
        this.posY = y;
    }

    public void paint(Graphics g) {
        for (int i = 0; i < this.children.size(); ++i) {
            ((Widget) this.children.elementAt(i)).paintWith(g, this);
        }
    }

    private void paintWith(Graphics g, Widget parent) {
        int offset = 0;
        int offY = 0;
        // Pressed shifts image and text children by 4 px; fill children are drawn without the
        // shift.
        if (parent.pressed) {
            offset += 4;
            offY += 4;
        }

        if (this.image != null) {
            if (!this.tiled) {
                g.drawImage(this.image, parent.posX + parent.width / 2 + this.posX + offset, parent.posY + parent.height / 2 + this.posY + offY, Graphics.TOP | Graphics.LEFT);
            } else {
                int imgW = this.image.getWidth();
                // The image holds three stacked frames of equal height: the left cap at the top,
                // the middle tile, and the right cap at the bottom.
                int frameH = this.image.getHeight() / 3;
                // tiles is the width over the image width, rounded up; e.g. width 100 with 16 px
                // frames gives 7: middle tiles at 16, 32, 48, 64 and the last at 100-32 = 68, the
                // left cap at 0, and the right cap ending at 100.
                int tiles = this.width / imgW;
                if (tiles * imgW < this.width) {
                    ++tiles;
                }

                for (int i = 1; i < tiles - 1; ++i) {
                    int drawX = parent.posX + this.posX + offset + ((tiles - 2 != i) ? (i * imgW) : (this.width - imgW * 2));
                    // Tiled items are drawn from the parent's corner, not its centre, because
                    // addTiledBackground aligns them with anchor 0 at offset 0.
                    int drawY = parent.posY + this.posY + offY;
                    g.drawRegion(this.image, 0, frameH, imgW, frameH, Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                }
                g.drawRegion(this.image, 0, 0, imgW, frameH, Sprite.TRANS_NONE, parent.posX + this.posX + offset, parent.posY + this.posY + offY, Graphics.TOP | Graphics.LEFT);
                // Anchor TOP | RIGHT puts the right cap's right edge on the widget's right
                // edge.
                g.drawRegion(this.image, 0, frameH * 2, imgW, frameH, Sprite.TRANS_NONE, parent.posX + this.posX + offset + this.width, parent.posY + this.posY + offY, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (this.text != null) {
            // Text is drawn one font height lower than the offset, with anchor 1 starting it at
            // the offset, which alignTo has already moved left by half the text for centred text.
            lib.TextUtil.drawString(g, this.font, this.text, parent.posX + parent.width / 2 + this.posX + offset, parent.posY + parent.height / 2 + this.posY + offY + lib.TextUtil.getFontHeight(this.font), 1);
        } else {
            g.setColor(this.color);
            // A fill's posX and posY already hold minus half its size, so adding half the parent
            // size lands on the parent's top-left.
            g.fillRect(parent.posX + parent.width / 2 + this.posX, parent.posY + parent.height / 2 + this.posY, this.width, this.height);
        }
    }

    public boolean contains(int x, int y) {
        // Strict comparisons leave the edges out, e.g. posX 10 and width 20 accept x from 11 to
        // 29.
        if (this.posX < x && this.posX + this.width > x && this.posY < y && this.posY + this.height > y && placed) {
            return true;
        }
        return false;
    }

    public final void removeChild(int index) {
        // Indexes at or past the child count are ignored.
        if (this.children.size() > index) {
            this.children.removeElementAt(index);
        }
    }

    /**
     * Replaces the font of the child at index, such as a text child added by addText.
     */
    public final void setChildFont(int index, int font) {
        if (this.children.size() > index) {
            ((Widget) this.children.elementAt(index)).font = font;
        }
    }

    public final int getChildCount() {
        return this.children.size();
    }
}
