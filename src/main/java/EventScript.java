// The script of a map event: what a character says and does, step by step.
// Its rows (data/events.txt): script id, step, command, arguments.
public class EventScript
{
    // the step the script runs next
    byte step;
    int script;
    String[][] rows;
    // the row whose screen is up; the script goes on once the map is back
    String[] open;

    void setStep(byte value)
    {
        step=value;
        open=null;
    }

    void load()
    {
        rows=GameData.readTable("events");
    }

    // Runs the script with this id.
    void start(int id)
    {
        script=id;
        setStep((byte)0);
        GameData.eventRunning=true;
    }

    String[] find(int step)
    {
        for(int i=0;i<rows.length;i++)
        {
            if(GameData.num(rows[i][0])==script&&GameData.num(rows[i][1])==step)
            {
                return rows[i];
            }
        }
        return null;
    }

    // A frame of the running script: while a step's screen is up it waits for the map (state 7),
    // then it runs the next step; a missing step or "end" gives the map back to the player.
    void update()
    {
        if(!GameData.eventRunning)
        {
            return;
        }
        if(open!=null)
        {
            if(GameCanvas.screenState!=GameCanvas.BASE_STATE)
            {
                return;
            }
            // the answer picked leads to its step; backing out goes on with the next one
            if(open[2].equals("choice")&&GameCanvas.listIndex>=0)
            {
                step=(byte)GameData.num(open[5+GameCanvas.listIndex*2]);
            }
            open=null;
            // a fight's hold on the story ends once the map is back
            Profile.locked=false;
        }
        String[] row=find(step);
        if(row==null||row[2].equals("end"))
        {
            GameData.eventRunning=false;
            GameData.eventWaitingInput=false;
            return;
        }
        step++;
        open=row;
        String command=row[2];
        // the auto text page goes on by itself; every other screen waits for the player's keys
        GameData.eventWaitingInput=!command.equals("text");
        if(command.equals("say"))
        {
            GameCanvas.startDialog(GameData.num(row[3]),GameData.num(row[4]),row[5],row[6],false);
        }
        else if(command.equals("text"))
        {
            GameCanvas.startTextPage(row[3],false);
        }
        else if(command.equals("message"))
        {
            String[] lines=new String[row.length-3];
            System.arraycopy(row,3,lines,0,lines.length);
            GameCanvas.startHeldScroll(lines);
        }
        else if(command.equals("choice"))
        {
            GameCanvas.footerText=row[3];
            GameCanvas.menuItems=new String[(row.length-4)/2];
            for(int i=0;i<GameCanvas.menuItems.length;i++)
            {
                GameCanvas.menuItems[i]=row[4+i*2];
            }
            GameCanvas.listIndex=0;
            GameCanvas.hasSelection=true;
            GameCanvas.enterState((byte)22);
        }
        else if(command.equals("shop"))
        {
            GameCanvas shop=GameCanvas.instance;
            shop.category=(byte)GameData.num(row[3]);
            shop.initGoods(GameData.bytes(row[4]));
            shop.selectedSlot=0;
            GameCanvas.enterState(shop.category==0?(byte)35:(byte)37);
        }
        else if(command.equals("flag"))
        {
            byte[] before=new byte[300];
            System.arraycopy(Profile.flags,0,before,0,300);
            Profile.flags[GameData.num(row[3])]=(byte)GameData.num(row[4]);
            GameData.takeQuest(before);
            open=null;
            update();
        }
        else if(command.equals("need"))
        {
            // the rest of the script runs only while the flag holds the value
            if(Profile.flags[GameData.num(row[3])]!=GameData.num(row[4]))
            {
                step=-1;
            }
            open=null;
            update();
        }
        else if(command.equals("fight"))
        {
            // a fixed fight, met as on the grass, after which the story holds
            GameData.fixedFoes=GameData.bytes(row[3]);
            Profile.locked=true;
            GameData.heldKey=0;
            GameCanvas.enterState((byte)20);
        }
        else if(command.equals("ending"))
        {
            GameData.ending=true;
            GameCanvas.enterState((byte)14);
        }
        else if(command.equals("goto"))
        {
            setStep((byte)GameData.num(row[3]));
            update();
        }
    }
}
