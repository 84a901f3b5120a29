/*
 * Shows one text item at a time from a list, over a background image that changes while the
 * carousel is pressed, with previous and next arrows beside it. Items, backgrounds and arrows are
 * plain Widgets that setPosition places together from the carousel's top-left corner. contains
 * doubles as the input handler: an arrow touch while the carousel is not pressed only highlights
 * that arrow, and a touch while it is pressed steps currentIndex. setArrows must run before
 * contains or paint, and paint needs at least one item.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemCarousel extends Widget {

    private Widget pressedBg = null;
    private Widget normalBg = null;
    private Widget prevButton = null;
    private Widget nextButton = null;
    private Widget prevDisabledButton = null;
    private Widget nextDisabledButton = null;
    /**
     * Holds full-size Widgets whose only child is centred text, added by addItem; paint draws the
     * one at currentIndex.
     */
    public Vector items = null;
    private int currentIndex = 0;
    /**
     * Pixels between the carousel's edge and each arrow.
     */
    private int arrowGap = 0;

    public ItemCarousel(Image pressedBg, Image normalBg, int width, int height) {
        // The superclass fill is dropped at once so only pressedBg or normalBg draws the
        // background.
        super(width, height, 0);
        this.removeChild(0);
        this.pressedBg = new Widget(pressedBg, width, height);
        this.normalBg = new Widget(normalBg, width, height);
        this.items = new Vector();
    }

    public final void addItem(String text, int font) {
        // Create a new Widget for the item with the carousel's size
        Widget item = new Widget(this.width, this.height, 0); 
        
        item.addText(text, font, 0, 0, Graphics.HCENTER | Graphics.VCENTER); 
        
        // Remove the default fill (at index 0) so only the text is drawn
        item.removeChild(0); 
        
        // Add to the collection
        this.items.addElement(item);
    }
    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Out-of-range indexes are ignored, so on an empty list every call leaves the index unchanged.
     */
    public final void setCurrentIndex(int index) {
        if (index >= 0 && index < this.items.size()) {
            this.currentIndex = index;
        }
    }

    public final void setArrows(Image prevButtonImg, Image nextButtonImg, Image prevDisabledImg, Image nextDisabledImg, int gap) {
        this.prevButton = new Widget(prevButtonImg);
        this.nextButton = new Widget(nextButtonImg);
        this.prevDisabledButton = new Widget(prevDisabledImg);
        this.nextDisabledButton = new Widget(nextDisabledImg);
        this.arrowGap = gap;
    }

    /**
     * Uses the same anchor arithmetic as Widget.setPosition and then places every part from the
     * resulting top-left corner, e.g. 200x40 with HCENTER|VCENTER at (200,120) gives (100,100).
     */
    public final void setPosition(int x, int y, int anchor) {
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

        this.pressedBg.setPosition(x, y, 0);
        this.normalBg.setPosition(x, y, 0);

        if (this.prevButton != null) {
            // Anchor LEFT | VCENTER puts the arrow just left of the carousel,
            // arrowGap px away, centred on its height.
            this.prevButton.setPosition(x - this.prevButton.width - this.arrowGap, y + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        if (this.nextButton != null) {
            // The next arrows start arrowGap px past the right edge; the disabled arrows take the
            // same spots as the enabled ones, so paint can swap between them.
            this.nextButton.setPosition(x + this.width + this.arrowGap, y + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        if (this.prevDisabledButton != null) {
            this.prevDisabledButton.setPosition(x - this.prevButton.width - this.arrowGap, y + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        if (this.nextDisabledButton != null) {
            this.nextDisabledButton.setPosition(x + this.width + this.arrowGap, y + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
        }

        for (int i = 0; i < this.items.size(); ++i) {
            ((Widget) this.items.elementAt(i)).setPosition(x, y, 0);
        }
    }

    public final void paint(Graphics g) {
        if (this.pressed) {
            this.pressedBg.paint(g);
        } else {
            this.normalBg.paint(g);
        }
        // The previous arrow is drawn only when an item comes before the current one; its enabled
        // image shows only while it is pressed, and the disabled image shows otherwise.
        if (this.currentIndex > 0) {
            if (this.prevButton != null && this.prevButton.pressed) {
                this.prevButton.paint(g);
            } else {
                this.prevDisabledButton.paint(g);
            }
        }
        // The next arrow likewise shows only when an item follows, e.g. with 3 items it is hidden
        // at index 2.
        if (this.currentIndex < this.items.size() - 1) {
            if (this.nextButton != null && this.nextButton.pressed) {
                this.nextButton.paint(g);
            } else {
                this.nextDisabledButton.paint(g);
            }
        }
        ((Widget) this.items.elementAt(this.currentIndex)).paint(g);
    }

    public final boolean contains(int x, int y) {
      
            // Both highlights are cleared on every call, so only an arrow under the current touch
            // ends up pressed.
            this.prevButton.pressed = false;
            this.nextButton.pressed = false;
            if (this.prevButton.contains(x, y)) {
                System.out.println("1111111111111111111");
                // While the carousel itself is not pressed, a touch on an arrow only highlights it
                // and reports a hit.
                if (!this.pressed) {
                    System.out.println("222222222222222222222");
                    this.prevButton.pressed = true;
                    return true;
                }
                System.out.println("current(ifchya baher left)  ============  "+currentIndex);
                // At index 0 this sets 1, and the decrement below brings it back to 0, so the
                // index stays at 0 while the call still returns true; from index 3 it moves to 2.
                if (this.currentIndex == 0) {
                    this.currentIndex = 1;
                }
                if (this.currentIndex > 0) {
                    --this.currentIndex;
                    System.out.println("current1111  ============  "+currentIndex);
                    return true;
                }
                return false;
            }
            if (this.nextButton.contains(x, y)) {
                if (!this.pressed) {
                    System.out.println("444444444444");
                    this.nextButton.pressed = true;
                    return true;
                }
                System.out.println("current(ifchya baher right)  ============  "+currentIndex);
                // This mirrors the previous branch: at the last index it drops to size-2 and the
                // increment restores it, e.g. with 4 items index 3 stays 3 while index 1 becomes
                // 2.
                if (this.currentIndex == this.items.size() - 1) {
                    this.currentIndex = this.items.size() - 2;
                }
                if (this.currentIndex < this.items.size() - 1) {
                    ++this.currentIndex;
                    System.out.println("current33333333  ============  "+currentIndex);
                    return true;
                }
                return false;
            }
            else
            {
            	System.out.println("current4444444  ============  "+currentIndex);
                // A touch that misses both arrows is tested against whichever background paint
                // would show.
                if (this.pressed) {
                    return this.pressedBg.contains(x, y);
                }
                return this.normalBg.contains(x, y);
            }
	}
}
