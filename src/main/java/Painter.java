// Painter: the depth-sorted draw queue (text, images, rects), the image cache and small maths helpers.
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter
{
    /**
     * queue[i] is the entry drawn i-th and depth[e] is indexed by entry. GameCanvas sorts only
     * queue (stable, ascending depth: higher depth on top), draws queue[0..queueSize) and then
     * sets queueSize to 0.
     */
    static int queueSize;
    static int[] queue= new int[1024];
    static int[] depth= new int[1024];

    // Entry types.
    private static final byte REGION= 0;
    private static final byte RECT= 1;
    private static final byte ROUND= 2;
    private static final byte TEXT= 3;
    private static final byte OUTLINE= 4;
    private static final byte MASK= 5;

    /**
     * Entry contents, all in screen coordinates (world minus the Viewport origin, taken at
     * enqueue) with the anchor already applied for images and rects. REGION: img, x, y, sx, sy,
     * w, h, trans. RECT: x, y, w, h, filled, color. ROUND: RECT plus the arcs in sx, sy. TEXT:
     * text, x, y, anchor, color. OUTLINE: TEXT plus the outline in color2. MASK: x, y, w, h,
     * color.
     */
    private static byte[] type= new byte[1024];
    private static Image[] img= new Image[1024];
    private static String[] text= new String[1024];
    private static int[] x= new int[1024];
    private static int[] y= new int[1024];
    private static int[] sx= new int[1024];
    private static int[] sy= new int[1024];
    private static int[] w= new int[1024];
    private static int[] h= new int[1024];
    private static int[] anchor= new int[1024];
    private static int[] color= new int[1024];
    private static int[] color2= new int[1024];
    private static byte[] trans= new byte[1024];
    private static boolean[] filled= new boolean[1024];

    /**
     * Engine flip code to MIDP transform: 0 none, 1 mirror left-right, 2 flip top-bottom, 3 both.
     */
    private static final int[] TRANSFORMS=
    {
        Sprite.TRANS_NONE,Sprite.TRANS_MIRROR,Sprite.TRANS_MIRROR_ROT180,Sprite.TRANS_ROT180
    };

    // Image cache: cacheIds[i] is the id of cacheImages[i] for i < cacheCount.
    private static int[] cacheIds= new int[32];
    private static Image[] cacheImages= new Image[32];
    private static int cacheCount;

    /**
     * Placeholder sizes {id, width, height} for images the code reads regions from or measures.
     * A missing image gets at least this size, so every region read stays inside it.
     */
    private static final short[] PLACEHOLDER_SIZES=
    {
        9,150,42,  10,54,24,  62,45,132,  95,49,10,  96,320,67,  98,35,9,  99,87,195,
        111,36,63,  112,36,95,  113,87,44,  157,2048,16,  162,65,12,  163,148,35,  164,176,21,
        165,25,84,  168,176,190,  169,176,190,  170,176,190,  171,176,184,  172,176,190,
        173,176,190,  174,176,180,  175,176,190,  178,108,216,  182,48,12,  183,16,12,
        186,106,9,  187,116,58,  189,44,57,  190,44,26,  191,64,16,  192,130,14,  194,72,7,
        195,80,9,  196,24,26,  197,240,320,  198,240,320,  205,165,57,  206,186,30,  255,120,47,
        256,155,48,  257,64,17,  260,16,11,  261,7,7,  263,41,76,  264,48,16,  265,48,16,
        266,55,76,  267,54,18,  270,46,77,  271,80,10,  272,60,7,  278,240,300
    };
    private static final int DEFAULT_SIZE= 64;

    // The translucent strip that fillArea tiles, and the ARGB colour it was made with.
    private static final int MASK_ROWS= 16;
    private static Image maskStrip;
    private static int maskColor;
    private static final Random random= new Random();

    // Text in the small font. Anchor 33 (BOTTOM|HCENTER) is given the vertical centre of its
    // row, so it is drawn fontHeight/2 lower; other anchors go to drawString as they are.
    static void drawText(byte kind,String s,int x,int y,int anchor,int color,int depth)
    {
        addText(TEXT,s,x,y,anchor,0,color,depth);
    }

    // Text drawn in outline colour at the four 1-px offsets, then in color at (x, y).
    static void drawOutlinedText(byte kind,String s,int x,int y,int anchor,int outline,int color,int depth)
    {
        addText(OUTLINE,s,x,y,anchor,outline,color,depth);
    }

    // The whole image.
    static void drawImage(int id,int x,int y,int anchor,byte transform,int depth)
    {
        Image image=loadImage(id);
        addRegion(image,x,y,0,0,image.getWidth(),image.getHeight(),anchor,transform,depth);
    }

    // A region of the image; the source rect is clamped to the image.
    static void drawImageRegion(int id,int x,int y,int srcX,int srcY,int w,int h,int anchor,byte transform,int depth)
    {
        addRegion(loadImage(id),x,y,srcX,srcY,w,h,anchor,transform,depth);
    }

    // A region given as frame = {srcX, srcY, w, h}.
    static void drawTile(int id,int x,int y,byte[] frame,int anchor,byte transform,int depth)
    {
        addRegion(loadImage(id),x,y,frame[0],frame[1],frame[2],frame[3],anchor,transform,depth);
    }

    /**
     * Digits of value from a strip (digit d at srcX = d*digitW, row srcY), one region per
     * digit, bottom at y, digitW+gap apart. align 1: x is the left edge of the units digit and
     * the number grows leftwards; otherwise (3) x is the left edge of the first digit.
     */
    static void drawNumber(int value,int imageId,int srcY,int x,int y,int digitW,int digitH,int gap,int align,int depth)
    {
        Image image=loadImage(imageId);
        String digits=String.valueOf(value<0?0:value);
        int count=digits.length();
        int step=digitW+gap;
        int left=align==1?x-(count-1)*step:x;
        for(int i=0;i<count;i++)
        {
            int d=digits.charAt(i)-'0';
            addRegion(image,left+i*step,y,d*digitW,srcY,digitW,digitH,Graphics.BOTTOM|Graphics.LEFT,(byte)0,depth);
        }
    }

    // A rect; filled=false draws the MIDP outline, which spans w+1 by h+1 pixels.
    static void drawRect(byte kind,int x,int y,int w,int h,boolean filled,int anchor,int color,int depth)
    {
        addBox(RECT,x,y,w,h,0,0,filled,anchor,color,depth);
    }

    // A translucent mask over the area (color with its alpha byte, or half alpha if none).
    static void fillArea(byte kind,int x,int y,int w,int h,int anchor,int color,int depth)
    {
        addBox(MASK,x,y,w,h,0,0,true,anchor,color,depth);
    }

    // A rounded rect.
    static void drawRoundRect(byte kind,int x,int y,int w,int h,int arcW,int arcH,boolean filled,int anchor,int color,int depth)
    {
        addBox(ROUND,x,y,w,h,arcW,arcH,filled,anchor,color,depth);
    }

    /**
     * The cached image for id, loaded on first use from "/<id>.png". A missing image becomes
     * a transparent placeholder (see PLACEHOLDER_SIZES), so this never returns null.
     */
    static Image loadImage(int id)
    {
        for(int i=0;i<cacheCount;i++)
        {
            if(cacheIds[i]==id)
            {
                return cacheImages[i];
            }
        }
        Image image=null;
        try
        {
            image=Image.createImage("/"+id+".png");
        }
        catch(Exception e)
        {
            image=null;
        }
        if(image==null)
        {
            image=placeholder(id);
        }
        if(cacheCount==cacheIds.length)
        {
            int[] ids=new int[cacheCount*2];
            Image[] images=new Image[cacheCount*2];
            System.arraycopy(cacheIds,0,ids,0,cacheCount);
            System.arraycopy(cacheImages,0,images,0,cacheCount);
            cacheIds=ids;
            cacheImages=images;
        }
        cacheIds[cacheCount]=id;
        cacheImages[cacheCount]=image;
        cacheCount++;
        return image;
    }

    // Frees every cached image whose id is not in keep (new int[0] frees them all).
    static void releaseImages(int[] keep)
    {
        int kept=0;
        for(int i=0;i<cacheCount;i++)
        {
            boolean found=false;
            for(int k=0;k<keep.length;k++)
            {
                if(keep[k]==cacheIds[i])
                {
                    found=true;
                    break;
                }
            }
            if(found)
            {
                cacheIds[kept]=cacheIds[i];
                cacheImages[kept]=cacheImages[i];
                kept++;
            }
        }
        for(int i=kept;i<cacheCount;i++)
        {
            cacheImages[i]=null;
        }
        cacheCount=kept;
    }

    // Frees the cached image id (Effects.releaseImage); the next loadImage(id) loads it again.
    static void releaseImage(int id)
    {
        for(int i=0;i<cacheCount;i++)
        {
            if(cacheIds[i]==id)
            {
                cacheCount--;
                cacheIds[i]=cacheIds[cacheCount];
                cacheImages[i]=cacheImages[cacheCount];
                cacheImages[cacheCount]=null;
                return;
            }
        }
    }

    // sin(deg) in 16.16 fixed point (65536 = 1.0).
    static int sin(int deg)
    {
        deg=((deg%360)+360)%360;
        return (int)Math.floor(Math.sin(Math.toRadians(deg))*65536.0+0.5);
    }

    // True with a probability of pct percent.
    static boolean chance(int pct)
    {
        return random.nextInt(100)<pct;
    }

    // Draws entry e (an index into the entry arrays, as queue[i] holds).
    static void drawQueued(Graphics g,int e)
    {
        g.setClip(0,0,Viewport.screenWidth,Viewport.screenHeight);
        switch(type[e])
        {
        case REGION:
            g.drawRegion(img[e],sx[e],sy[e],w[e],h[e],trans[e],x[e],y[e],Graphics.TOP|Graphics.LEFT);
            break;
        case RECT:
            g.setColor(color[e]);
            if(filled[e])
            {
                g.fillRect(x[e],y[e],w[e],h[e]);
            }
            else
            {
                g.drawRect(x[e],y[e],w[e],h[e]);
            }
            break;
        case ROUND:
            g.setColor(color[e]);
            if(filled[e])
            {
                g.fillRoundRect(x[e],y[e],w[e],h[e],sx[e],sy[e]);
            }
            else
            {
                g.drawRoundRect(x[e],y[e],w[e],h[e],sx[e],sy[e]);
            }
            break;
        case TEXT:
        case OUTLINE:
            g.setFont(GameCanvas.smallFont);
            if(type[e]==OUTLINE)
            {
                g.setColor(color2[e]);
                g.drawString(text[e],x[e]-1,y[e],anchor[e]);
                g.drawString(text[e],x[e]+1,y[e],anchor[e]);
                g.drawString(text[e],x[e],y[e]-1,anchor[e]);
                g.drawString(text[e],x[e],y[e]+1,anchor[e]);
            }
            g.setColor(color[e]);
            g.drawString(text[e],x[e],y[e],anchor[e]);
            break;
        case MASK:
            drawMask(g,x[e],y[e],w[e],h[e],color[e]);
            break;
        }
        img[e]=null;
        text[e]=null;
    }

    // The left edge on screen of a box w wide whose anchor point is at x.
    private static int left(int x,int w,int anc)
    {
        x-=Viewport.originX;
        if((anc&Graphics.HCENTER)!=0)
        {
            return x-w/2;
        }
        if((anc&Graphics.RIGHT)!=0)
        {
            return x-w;
        }
        return x;
    }

    // The top edge on screen of a box h high whose anchor point is at y.
    private static int top(int y,int h,int anc)
    {
        y-=Viewport.originY;
        if((anc&Graphics.VCENTER)!=0)
        {
            return y-h/2;
        }
        if((anc&(Graphics.BOTTOM|Graphics.BASELINE))!=0)
        {
            return y-h;
        }
        return y;
    }

    // Queues a region after applying the anchor and clamping the source rect to the image.
    private static void addRegion(Image image,int dx,int dy,int srcX,int srcY,int sw,int sh,int anc,byte transform,int d)
    {
        if(sw<=0||sh<=0)
        {
            return;
        }
        dx=left(dx,sw,anc);
        dy=top(dy,sh,anc);
        int code=transform&3;
        int x0=Math.max(srcX,0);
        int y0=Math.max(srcY,0);
        int x1=Math.min(srcX+sw,image.getWidth());
        int y1=Math.min(srcY+sh,image.getHeight());
        if(x1<=x0||y1<=y0)
        {
            return;
        }
        // Clipped source columns or rows move the rest of the picture on screen, from the
        // opposite side when that axis is flipped.
        dx+=(code&1)!=0?(srcX+sw)-x1:x0-srcX;
        dy+=(code&2)!=0?(srcY+sh)-y1:y0-srcY;
        int e=add(REGION,d);
        img[e]=image;
        x[e]=dx;
        y[e]=dy;
        sx[e]=x0;
        sy[e]=y0;
        w[e]=x1-x0;
        h[e]=y1-y0;
        trans[e]=(byte)TRANSFORMS[code];
    }

    // Queues a rect, round rect or mask after applying the anchor.
    private static void addBox(byte t,int bx,int by,int bw,int bh,int arcW,int arcH,boolean fill,int anc,int c,int d)
    {
        if(bw<=0||bh<=0)
        {
            return;
        }
        bx=left(bx,bw,anc);
        by=top(by,bh,anc);
        int e=add(t,d);
        x[e]=bx;
        y[e]=by;
        w[e]=bw;
        h[e]=bh;
        sx[e]=arcW;
        sy[e]=arcH;
        filled[e]=fill;
        color[e]=c;
    }

    private static void addText(byte t,String s,int tx,int ty,int anc,int outline,int c,int d)
    {
        if(s==null||s.length()==0)
        {
            return;
        }
        if(anc==(Graphics.BOTTOM|Graphics.HCENTER))
        {
            ty+=GameCanvas.smallFont.getHeight()/2;
        }
        if(anc==0)
        {
            anc=Graphics.TOP|Graphics.LEFT;
        }
        int e=add(t,d);
        text[e]=s;
        x[e]=tx-Viewport.originX;
        y[e]=ty-Viewport.originY;
        anchor[e]=anc;
        color[e]=c;
        color2[e]=outline;
    }

    // Appends an entry of type t at depth d and returns its index.
    private static int add(byte t,int d)
    {
        if(queueSize==queue.length)
        {
            grow();
        }
        int e=queueSize++;
        queue[e]=e;
        depth[e]=d;
        type[e]=t;
        return e;
    }

    // Doubles every entry array.
    private static void grow()
    {
        int n=queue.length;
        int m=n*2;
        int[] q=new int[m];
        System.arraycopy(queue,0,q,0,n);
        queue=q;
        depth=growInts(depth,m);
        x=growInts(x,m);
        y=growInts(y,m);
        sx=growInts(sx,m);
        sy=growInts(sy,m);
        w=growInts(w,m);
        h=growInts(h,m);
        anchor=growInts(anchor,m);
        color=growInts(color,m);
        color2=growInts(color2,m);
        byte[] b=new byte[m];
        System.arraycopy(type,0,b,0,n);
        type=b;
        b=new byte[m];
        System.arraycopy(trans,0,b,0,n);
        trans=b;
        boolean[] f=new boolean[m];
        System.arraycopy(filled,0,f,0,n);
        filled=f;
        Image[] im=new Image[m];
        System.arraycopy(img,0,im,0,n);
        img=im;
        String[] st=new String[m];
        System.arraycopy(text,0,st,0,n);
        text=st;
    }

    private static int[] growInts(int[] a,int m)
    {
        int[] b=new int[m];
        System.arraycopy(a,0,b,0,a.length);
        return b;
    }

    // Blends color over the area by tiling a translucent strip image, clipped to the area.
    // (drawRGB would not do: MicroEmulator writes its pixels without blending.)
    private static void drawMask(Graphics g,int mx,int my,int mw,int mh,int c)
    {
        int x0=Math.max(mx,0);
        int y0=Math.max(my,0);
        int x1=Math.min(mx+mw,Viewport.screenWidth);
        int y1=Math.min(my+mh,Viewport.screenHeight);
        if(x1<=x0||y1<=y0)
        {
            return;
        }
        if((c>>>24)==0)
        {
            c|=0x80000000;
        }
        if(maskStrip==null||maskColor!=c)
        {
            int[] rgb=new int[Viewport.screenWidth*MASK_ROWS];
            for(int i=0;i<rgb.length;i++)
            {
                rgb[i]=c;
            }
            maskStrip=Image.createRGBImage(rgb,Viewport.screenWidth,MASK_ROWS,true);
            maskColor=c;
        }
        g.setClip(x0,y0,x1-x0,y1-y0);
        for(int row=y0;row<y1;row+=MASK_ROWS)
        {
            g.drawImage(maskStrip,0,row,Graphics.TOP|Graphics.LEFT);
        }
    }

    // A fully transparent image at least as big as every region the code reads from id.
    private static Image placeholder(int id)
    {
        int pw=DEFAULT_SIZE;
        int ph=DEFAULT_SIZE;
        for(int i=0;i<PLACEHOLDER_SIZES.length;i+=3)
        {
            if(PLACEHOLDER_SIZES[i]==id)
            {
                pw=PLACEHOLDER_SIZES[i+1];
                ph=PLACEHOLDER_SIZES[i+2];
                break;
            }
        }
        return Image.createRGBImage(new int[pw*ph],pw,ph,true);
    }
}
