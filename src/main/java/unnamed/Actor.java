/*
 * Advances one non-player actor by one tick. The role kind from RoleTable picks a behaviour block,
 * and the actor's state picks the step within it. In state 1 it patrols stepsLeft steps, pauses
 * for timer ticks, reverses and repeats. A party member in the way moves it to state 5, which
 * retries after blockedTimer ticks and then resumes patrolling in the saved direction. State 4
 * walks toward a target through moveTowardTarget and, on arrival, faces endDirection, returns to
 * state 0 and calls GameState.resumeGame(). After movement, each tick also cycles the
 * speech-bubble frame and applies any timed shake offsets.
 */
package unnamed;

public final class Actor extends NpcActor {
   /**
    * Shared by every Actor instance; when set, kind-1 roles sway in states 0 and 6, during patrol
    * pauses and while blocked in state 5.
    */
   private static boolean bounce = true;
   /**
    * Heading saved when movement was blocked, restored when state 5 finds the path clear again.
    */
   private byte blockedDirection;
   /**
    * Reload value for stepsLeft after each reversal; also the initial stepsLeft.
    */
   private int patrolSteps;
   /**
    * Reload value shared by the pause timer and blockedTimer, both counted in update ticks.
    */
   private byte timerReset;
   /**
    * Pause countdown at each patrol end, reloaded from timerReset when the actor reverses.
    */
   private byte timer;
   /**
    * Movement throttle: above 1, the actor moves or checks for blocking once every speedDivisor
    * ticks, counted down by speedCounter; 0 or 1 means every tick.
    */
   private byte speedDivisor;
   private byte speedCounter;
   public boolean hasScript = false;
   public String[][] script;
   public String[] scriptKeys;
   public String[][][] scriptData;

   /**
    * Every countdown starts at its reload value, so a new actor begins by walking the full
    * patrolSteps, and savedState keeps a copy of the starting state. A patrolSteps of 0 sends the
    * first patrol tick straight into the pause.
    */
   public Actor(
      byte id, byte direction, int x, int y, int patrolSteps, byte timerTicks, byte speed, boolean hasScript, String[][] script, byte state, boolean visible, String[] scriptKeys
   ) {
      super(id);
      this.direction = direction;
      this.stepsLeft = patrolSteps;
      this.patrolSteps = patrolSteps;
      this.timerReset = timerTicks;
      this.timer = timerTicks;
      this.speedDivisor = speed;
      this.speedCounter = speed;
      this.hasScript = hasScript;
      this.script = script;
      this.state = state;
      this.savedState = state;
      this.visible = visible;
      this.scriptKeys = scriptKeys;
      this.setPosition(direction, x, y);
   }

   /**
    * Installs nested script data and clears scriptKeys; script itself is left unchanged.
    */
   public final void setSubScripts(String[][][] data) {
      this.scriptKeys = null;
      this.scriptData = data;
   }

   public final void update() {
      // Hidden actors neither move nor animate, and their bubble and shake timing is also frozen.
      if (!this.visible) {
         return;
      }

      // The role kind chooses the behaviour block: 0 and 5 share one, 1 adds idle sway, 2 and 3
      // move without changing frameIndex, and 4 animates through extraFrames. Any other kind skips
      // movement but still runs the bubble and shake code below.
      byte moveType = RoleTable.getKind(this.npcId);
      byte animDelay = RoleTable.getAnimDelay(this.npcId);
      switch (moveType) {
         case 0:
         case 5:
            switch (this.state) {
               case 1:
                  // stepsLeft runs down to 0, spends one tick there resetting the frame, then
                  // drops to -1 to mark the pause. Example with patrolSteps 3, timer 2 and speed
                  // 1: ticks 1 to 3 advance, tick 4 sets -1, ticks 5 and 6 count the timer down,
                  // and tick 6 reverses and reloads both counters.
                  if (this.stepsLeft == 0) {
                     this.frameIndex = 0;
                     this.stepsLeft--;
                  } else if (this.stepsLeft < 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.stepsLeft = this.patrolSteps;
                     }
                  } else {
                     // With animDelay above 1, the frame steps only when animTimer runs out, so a
                     // delay of 3 shows each frame for three ticks; the index wraps to 0 at the
                     // end of frameOrder.
                     if (animDelay > 1) {
                        if (--this.animTimer <= 0) {
                           this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                           this.animTimer = animDelay;
                        }
                     } else {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                     }

                     // Example: speedDivisor 3 counts 3, 2, 1, 0 and acts on the third tick, then
                     // reloads, so the actor advances once per three ticks; the blocking check
                     // also happens only on those ticks.
                     if (this.speedDivisor > 1) {
                        if (--this.speedCounter <= 0) {
                           if (this.isPathClear()) {
                              this.advance();
                              this.stepsLeft--;
                           } else {
                              // Blocked: remember the heading and wait in state 5 for timerReset
                              // ticks before retrying.
                              this.blockedDirection = this.direction;
                              this.state = 5;
                              this.blockedTimer = this.timerReset;
                              this.frameIndex = 0;
                           }

                           this.speedCounter = this.speedDivisor;
                        }
                     } else if (this.isPathClear()) {
                        this.advance();
                        this.stepsLeft--;
                     } else {
                        this.blockedDirection = this.direction;
                        this.state = 5;
                        this.frameIndex = 0;
                        this.blockedTimer = this.timerReset;
                     }
                  }
                  break;
               // States 2, 3 and any value without a case leave the actor still for this tick.
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (animDelay > 1) {
                     if (--this.animTimer <= 0) {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                        this.animTimer = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        // A true result means the target was reached: the actor turns to
                        // endDirection, goes idle in state 0 and clears lastDirection to -1.
                        if (this.moveTowardTarget()) {
                           this.direction = this.endDirection;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                           this.frameIndex = 0;
                        }

                        // The counter is reloaded whether or not the target was reached, so each
                        // move attempt is spaced speedDivisor ticks apart.
                        this.speedCounter = this.speedDivisor;
                     }
                  } else if (this.moveTowardTarget()) {
                     this.direction = this.endDirection;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     this.frameIndex = 0;
                  }
                  break;
               case 5:
                  // Each retry that still finds the path blocked reloads the wait, so the actor
                  // stays in state 5 for as long as a party member stands in the way.
                  if (--this.blockedTimer <= 0) {
                     if (this.isPathClear()) {
                        this.state = 1;
                        this.direction = this.blockedDirection;
                     } else {
                        this.blockedTimer = this.timerReset;
                     }
                  }
            }
            break;
         case 1:
            switch (this.state) {
               case 0:
               case 6:
                  // idle sway between frames 4 and 5
                  if (bounce) {
                     if (animDelay > 1) {
                        if (--this.animTimer <= 0) {
                           // From 5 the decrement gives 4, and from 4 the result 3 fails the test
                           // and wraps to 5, so frames alternate; any starting frame of 4 or below
                           // jumps to 5 first, for example 0 becomes -1 and wraps to 5.
                           this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                           this.animTimer = animDelay;
                        }
                     } else {
                        this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                     }
                  }
                  break;
               case 1:
                  // Unlike kinds 0 and 5, there is no extra tick at 0: the pause starts as soon as
                  // stepsLeft reaches 0 and sways while the timer counts down. The reversal resets
                  // the frame to 0, so walking restarts from the first frame.
                  if (this.stepsLeft <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.stepsLeft = this.patrolSteps;
                        this.frameIndex = 0;
                     } else if (bounce) {
                        if (animDelay > 1) {
                           if (--this.animTimer <= 0) {
                              this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                              this.animTimer = animDelay;
                           }
                        } else {
                           this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                        }
                     }
                     break;
                  }

                  if (animDelay > 1) {
                     if (--this.animTimer <= 0) {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                        this.animTimer = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.isPathClear()) {
                           this.advance();
                           this.stepsLeft--;
                        } else {
                           this.blockedDirection = this.direction;
                           this.state = 5;
                           this.frameIndex = 0;
                           this.blockedTimer = this.timerReset;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.isPathClear()) {
                     this.advance();
                     this.stepsLeft--;
                     break;
                  }

                  this.blockedDirection = this.direction;
                  this.state = 5;
                  this.frameIndex = 0;
                  this.blockedTimer = this.timerReset;
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (animDelay > 1) {
                     if (--this.animTimer <= 0) {
                        this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                        this.animTimer = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.frameOrder.length ? this.frameIndex : 0;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.endDirection;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                           this.frameIndex = 0;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.moveTowardTarget()) {
                     this.direction = this.endDirection;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     this.frameIndex = 0;
                     break;
                  }
                  break;
               case 5:
                  // While waiting out a block this kind keeps swaying; on resume the frame is
                  // reset to 0 so the walk cycle restarts.
                  if (--this.blockedTimer <= 0) {
                     if (this.isPathClear()) {
                        this.state = 1;
                        this.direction = this.blockedDirection;
                        this.frameIndex = 0;
                        break;
                     }

                     this.blockedTimer = this.timerReset;
                  }

                  if (bounce) {
                     if (animDelay > 1) {
                        if (--this.animTimer <= 0) {
                           this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                           this.animTimer = animDelay;
                        }
                     } else {
                        this.frameIndex = --this.frameIndex > 3 ? this.frameIndex : 5;
                     }
                  }
                  break;
            }
            break;
         case 2:
         case 3:
            switch (this.state) {
               case 1:
                  // Kinds 2 and 3 patrol with the same counters as the other kinds, but nothing
                  // here changes frameIndex.
                  if (this.stepsLeft <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.stepsLeft = this.patrolSteps;
                     }
                     break;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.isPathClear()) {
                           this.advance();
                           this.stepsLeft--;
                        } else {
                           this.blockedDirection = this.direction;
                           this.state = 5;
                           this.blockedTimer = this.timerReset;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.isPathClear()) {
                     this.advance();
                     this.stepsLeft--;
                     break;
                  }

                  this.blockedDirection = this.direction;
                  this.state = 5;
                  this.blockedTimer = this.timerReset;
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.endDirection;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                  } else if (this.moveTowardTarget()) {
                     this.direction = this.endDirection;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     break;
                  }
                  break;
               case 5:
                  if (--this.blockedTimer <= 0) {
                     if (this.isPathClear()) {
                        this.state = 1;
                        this.direction = this.blockedDirection;
                     } else {
                        this.blockedTimer = this.timerReset;
                     }
                  }
            }
            break;
         case 4:
            switch (this.state) {
               case 6:
                  break;
               default:
                  // Kind 4 animates before the state switch, in every state except 6, and wraps at
                  // extraFrames rather than frameOrder; its movement below follows the kind 2 and
                  // 3 rules.
                  if (animDelay > 1) {
                     if (--this.animTimer <= 0) {
                        this.frameIndex = ++this.frameIndex < this.extraFrames.length ? this.frameIndex : 0;
                        this.animTimer = animDelay;
                     }
                  } else {
                     this.frameIndex = ++this.frameIndex < this.extraFrames.length ? this.frameIndex : 0;
                  }
            }

            switch (this.state) {
               case 1:
                  if (this.stepsLeft <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.stepsLeft = this.patrolSteps;
                     }
                     break;
                  }

                  if (this.stepsLeft <= 0) {
                     if (--this.timer <= 0) {
                        NpcActor.reverseDirection(this);
                        this.timer = this.timerReset;
                        this.stepsLeft = this.patrolSteps;
                     }
                     break;
                  }

                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.isPathClear()) {
                           this.advance();
                           this.stepsLeft--;
                        } else {
                           this.blockedDirection = this.direction;
                           this.state = 5;
                           this.blockedTimer = this.timerReset;
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.isPathClear()) {
                     this.advance();
                     this.stepsLeft--;
                     break;
                  }

                  this.blockedDirection = this.direction;
                  this.state = 5;
                  this.blockedTimer = this.timerReset;
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (this.speedDivisor > 1) {
                     if (--this.speedCounter <= 0) {
                        if (this.moveTowardTarget()) {
                           this.direction = this.endDirection;
                           this.state = 0;
                           this.lastDirection = -1;
                           GameState.resumeGame();
                        }

                        this.speedCounter = this.speedDivisor;
                     }
                     break;
                  }

                  if (this.moveTowardTarget()) {
                     this.direction = this.endDirection;
                     this.state = 0;
                     this.lastDirection = -1;
                     GameState.resumeGame();
                     break;
                  }
                  break;
               case 5:
                  if (--this.blockedTimer <= 0) {
                     if (this.isPathClear()) {
                        this.state = 1;
                        this.direction = this.blockedDirection;
                     } else {
                        this.blockedTimer = this.timerReset;
                     }
                  }
            }
      }

      // The bubble frame cycles 0 to 3, stepping only on ticks where GameCanvas.frameCounter is
      // even.
      if (this.bubbleShown && GameCanvas.frameCounter % 2 == 0) {
         this.bubbleSub = ++this.bubbleSub < 4 ? this.bubbleSub : 0;
      }

      // Modes 0 and 1 jitter vertically and modes 2 and 3 horizontally by 4, alternating sign with
      // frameCounter parity. Modes 4 and 5 step through +4 on Y, +4 on X, -4 on Y and -4 on X over
      // four frames, changing one axis per frame so the other keeps its last value.
      switch (this.shakeMode) {
         case 0:
         case 1:
            this.offsetY = GameCanvas.frameCounter % 2 == 0 ? (byte) 4 : (byte) -4;
            break;
         case 2:
         case 3:
            this.offsetX = GameCanvas.frameCounter % 2 == 0 ? (byte) 4 : (byte) -4;
            break;
         case 4:
         case 5:
            switch (GameCanvas.frameCounter % 4) {
               case 0:
                  this.offsetY = 4;
                  break;
               case 1:
                  this.offsetX = 4;
                  break;
               case 2:
                  this.offsetY = -4;
                  break;
               case 3:
                  this.offsetX = -4;
            }
      }

      // shakeMode -1 means no shake. A shakeStart below 0 marks a shake not yet timed, so the
      // clock starts on the first visible tick. For example, shakeSeconds 2 ends the shake on the
      // first tick at least 2000 ms later, which restores the offsets to 0 and -4 and calls
      // GameState.resumeGame().
      if (this.shakeMode > -1) {
         if (this.shakeStart < 0L) {
            this.shakeStart = System.currentTimeMillis();
         } else if (System.currentTimeMillis() - this.shakeStart >= this.shakeSeconds * 1000) {
            GameState.resumeGame();
            this.shakeMode = -1;
            this.offsetX = 0;
            this.offsetY = -4;
            this.shakeStart = -1L;
            this.shakeSeconds = -1;
         }
      }
   }

   // true when no party member collides with this actor
   private boolean isPathClear() {
      // The role's step length is passed to each collision test, and a result above -1 from any
      // member stops the scan. Null party slots are skipped, and an empty party counts as clear.
      byte step = RoleTable.getStepLength(this.npcId);
      byte index = 0;

      while (index < NpcActor.world.party.length) {
         if (NpcActor.world.party[index] != null && this.checkActorCollision(step, NpcActor.world.party[index]) > -1) {
            return false;
         }

         index++;
      }

      return true;
   }
}
