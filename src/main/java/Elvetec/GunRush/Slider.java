/*
 * Moves a position in tenths of a step between two bounds that depend on kind: -17 to 3 for kind
 * below 3, otherwise 17 to 37. start places it and sets it idle, setDelta begins a decrease only
 * when active, update advances one step per call and clamps at the bound, and isAtTarget reports
 * whether the position is near enough to its bound.
 */
package Elvetec.GunRush;

public class Slider {
    int startPosition;
    int position;
    // positions scaled by ten for sub-step movement
    int startScaled;
    int scaledPosition;
    static final int MIN_RANGE=0x16;
    static final int MAX_RANGE=0x18;
    int kind;
    int state;
    static final int STATE_IDLE=0;
    static final int STATE_DECREASING=1;
    static final int STATE_DONE=2;
    static final int STATE_INCREASING=3;
    /**
     * Tenths of a step moved on each update call.
     */
    int delta;
    int minPosition;
    int maxPosition;
    boolean active;

    public Slider(int kind){
        this.kind=kind;
        minPosition=(this.kind<3?-17:17);
        maxPosition=(this.kind<3?3:37);
    }

    public void start(int startPos,int pos){
        startPosition=startPos;
        position=pos;
        startScaled=startPosition*10;
        scaledPosition=position*10;
        delta=0;
        state=STATE_IDLE;
    }

    public void setDelta(int delta){
        if(active)
        {
            this.delta=delta;
            state=STATE_DECREASING;
        }
    }

    public void update(){
        if(state!=STATE_IDLE){
            if(state==STATE_DECREASING)
            {
                scaledPosition-=delta;
                // Integer division truncates toward zero, so a scaled value of -5 gives position
                // 0. Example with delta 25 from position 3: scaled 30, then 5 (position 0), then
                // -20 (position -2).
                position=scaledPosition/10;
                if(position<minPosition){
                    position=minPosition;
                    scaledPosition=position*10;
                    state=STATE_DONE;
                }
            }
            else{
                if(state==STATE_INCREASING){
                    scaledPosition+=delta;
                    position=scaledPosition/10;
                    if(position>maxPosition){
                        position=maxPosition;
                        scaledPosition=position*10;
                        state=STATE_IDLE;
                    }
                }
            }
        }
    }

    public boolean isAtTarget(){
        if(!active)
        {
            return true;
        }
        int dist=0;
        if(state==STATE_DECREASING){
            dist=minPosition-position;
            if(dist<0){
                dist=-dist;
            }
            // True once within 12 of the lower bound; for kind below 3, with bound -17, that is
            // any position up to -5.
            return dist<=12;
        }
        if(state==STATE_INCREASING){
            dist=position-maxPosition;
            if(dist<0){
                dist=-dist;
            }
            // In the increasing state the test is inverted: it is true only while the position is
            // more than 12 away from the upper bound.
            return dist>12;
        }
        if(state!=STATE_DONE)
        {
            return false;
        }
        return true;
    }

}
