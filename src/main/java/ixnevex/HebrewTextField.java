/*
 * Remaps key events between a Latin and a Hebrew keyboard layout through one static two-way table.
 * keyPressed decides for each key whether to translate it, passes the translated character to the
 * superclass, and keeps that character in pendingChar. keyReleased and keyRepeated then forward
 * the same character, so each press, repeat and release matches. A toggle key, which is '@' or any
 * key the superclass accepts, flips the mode. resolveTarget and removeItem replace the inverse
 * argument they receive with the command given to setTarget.
 */
package ixnevex;

import components.Application;

import java.util.Hashtable;

import unnamed.Command;
import unnamed.Device;
import unnamed.Form;
import unnamed.TextField;

public final class HebrewTextField extends TextField {

    /**
     * Flips on each toggle key. Together with whether a key is a Latin letter, '.', ',' or '>', it
     * decides whether keyPressed looks the key up in the table: false translates those Latin keys,
     * and true translates every other key.
     */
    private boolean hebrewMode;

    /**
     * Command set through setTarget. resolveTarget and removeItem pass it to the superclass in
     * place of their own inverse argument; it is null until setTarget is called.
     */
    private Command target;
    /**
     * Holds the character last sent to the superclass by a translated press, or -1 when the last
     * press was passed on unchanged or was a toggle key. While it is not -1, keyReleased and
     * keyRepeated forward it instead of their own key code.
     */
    private int pendingChar;

    /**
     * One table holds both directions: Hebrew keys map to Latin characters and Latin keys map back
     * to Hebrew, so a single get serves either mode.
     */
    private static final Hashtable HEBREW_TO_LATIN;

    static {
        // Maps keys between the Latin and the Hebrew keyboard layouts, in both directions
        HEBREW_TO_LATIN = new Hashtable();
        HEBREW_TO_LATIN.put(new Character('q'), new Character('q'));
        HEBREW_TO_LATIN.put(new Character('w'), new Character('\''));
        HEBREW_TO_LATIN.put(new Character('\u05e7'), new Character('e'));
        HEBREW_TO_LATIN.put(new Character('\u05e8'), new Character('r'));
        HEBREW_TO_LATIN.put(new Character('\u05d0'), new Character('t'));
        HEBREW_TO_LATIN.put(new Character('\u05d8'), new Character('y'));
        HEBREW_TO_LATIN.put(new Character('\u05d5'), new Character('u'));
        HEBREW_TO_LATIN.put(new Character('\u05df'), new Character('i'));
        HEBREW_TO_LATIN.put(new Character('\u05dd'), new Character('o'));
        HEBREW_TO_LATIN.put(new Character('\u05e4'), new Character('p'));
        HEBREW_TO_LATIN.put(new Character('\u05e9'), new Character('a'));
        HEBREW_TO_LATIN.put(new Character('\u05d3'), new Character('s'));
        HEBREW_TO_LATIN.put(new Character('\u05d2'), new Character('d'));
        HEBREW_TO_LATIN.put(new Character('\u05db'), new Character('f'));
        HEBREW_TO_LATIN.put(new Character('\u05e2'), new Character('g'));
        HEBREW_TO_LATIN.put(new Character('\u05d9'), new Character('h'));
        HEBREW_TO_LATIN.put(new Character('\u05d7'), new Character('j'));
        HEBREW_TO_LATIN.put(new Character('\u05dc'), new Character('k'));
        HEBREW_TO_LATIN.put(new Character('\u05da'), new Character('l'));
        HEBREW_TO_LATIN.put(new Character('\u05d6'), new Character('z'));
        HEBREW_TO_LATIN.put(new Character('\u05e1'), new Character('x'));
        HEBREW_TO_LATIN.put(new Character('\u05d1'), new Character('c'));
        HEBREW_TO_LATIN.put(new Character('\u05d4'), new Character('v'));
        HEBREW_TO_LATIN.put(new Character('\u05e0'), new Character('b'));
        HEBREW_TO_LATIN.put(new Character('\u05de'), new Character('n'));
        HEBREW_TO_LATIN.put(new Character('\u05e6'), new Character('m'));
        HEBREW_TO_LATIN.put(new Character('\u05ea'), new Character('?'));
        HEBREW_TO_LATIN.put(new Character('\u05e5'), new Character('\"'));
        HEBREW_TO_LATIN.put(new Character('q'), new Character('q'));
        HEBREW_TO_LATIN.put(new Character('\''), new Character('w'));
        HEBREW_TO_LATIN.put(new Character('e'), new Character('\u05e7'));
        HEBREW_TO_LATIN.put(new Character('r'), new Character('\u05e8'));
        HEBREW_TO_LATIN.put(new Character('t'), new Character('\u05d0'));
        HEBREW_TO_LATIN.put(new Character('y'), new Character('\u05d8'));
        HEBREW_TO_LATIN.put(new Character('u'), new Character('\u05d5'));
        HEBREW_TO_LATIN.put(new Character('i'), new Character('\u05df'));
        HEBREW_TO_LATIN.put(new Character('o'), new Character('\u05dd'));
        HEBREW_TO_LATIN.put(new Character('p'), new Character('\u05e4'));
        HEBREW_TO_LATIN.put(new Character('a'), new Character('\u05e9'));
        HEBREW_TO_LATIN.put(new Character('s'), new Character('\u05d3'));
        HEBREW_TO_LATIN.put(new Character('d'), new Character('\u05d2'));
        HEBREW_TO_LATIN.put(new Character('f'), new Character('\u05db'));
        HEBREW_TO_LATIN.put(new Character('g'), new Character('\u05e2'));
        HEBREW_TO_LATIN.put(new Character('h'), new Character('\u05d9'));
        HEBREW_TO_LATIN.put(new Character('j'), new Character('\u05d7'));
        HEBREW_TO_LATIN.put(new Character('k'), new Character('\u05dc'));
        HEBREW_TO_LATIN.put(new Character('l'), new Character('\u05da'));
        HEBREW_TO_LATIN.put(new Character('z'), new Character('\u05d6'));
        HEBREW_TO_LATIN.put(new Character('x'), new Character('\u05e1'));
        HEBREW_TO_LATIN.put(new Character('c'), new Character('\u05d1'));
        HEBREW_TO_LATIN.put(new Character('v'), new Character('\u05d4'));
        HEBREW_TO_LATIN.put(new Character('b'), new Character('\u05e0'));
        HEBREW_TO_LATIN.put(new Character('n'), new Character('\u05de'));
        HEBREW_TO_LATIN.put(new Character('m'), new Character('\u05e6'));
        HEBREW_TO_LATIN.put(new Character('?'), new Character('\u05ea'));
        HEBREW_TO_LATIN.put(new Character('\"'), new Character('\u05e5'));
        // ',' and '.' share their targets with '?' and '"', so looking up the result again gives
        // '?' or '"', not the original punctuation.
        HEBREW_TO_LATIN.put(new Character(','), new Character('\u05ea'));
        HEBREW_TO_LATIN.put(new Character('.'), new Character('\u05e5'));
        // The target of '>' never appears as a key, so this mapping has no way back.
        HEBREW_TO_LATIN.put(new Character('>'), new Character('\u05e3'));
        // Uppercase letters yield the same characters as their lowercase forms, but no entry maps
        // back to an uppercase letter.
        HEBREW_TO_LATIN.put(new Character('E'), new Character('\u05e7'));
        HEBREW_TO_LATIN.put(new Character('R'), new Character('\u05e8'));
        HEBREW_TO_LATIN.put(new Character('T'), new Character('\u05d0'));
        HEBREW_TO_LATIN.put(new Character('Y'), new Character('\u05d8'));
        HEBREW_TO_LATIN.put(new Character('U'), new Character('\u05d5'));
        HEBREW_TO_LATIN.put(new Character('I'), new Character('\u05df'));
        HEBREW_TO_LATIN.put(new Character('O'), new Character('\u05dd'));
        HEBREW_TO_LATIN.put(new Character('P'), new Character('\u05e4'));
        HEBREW_TO_LATIN.put(new Character('A'), new Character('\u05e9'));
        HEBREW_TO_LATIN.put(new Character('S'), new Character('\u05d3'));
        HEBREW_TO_LATIN.put(new Character('D'), new Character('\u05d2'));
        HEBREW_TO_LATIN.put(new Character('F'), new Character('\u05db'));
        HEBREW_TO_LATIN.put(new Character('G'), new Character('\u05e2'));
        HEBREW_TO_LATIN.put(new Character('H'), new Character('\u05d9'));
        HEBREW_TO_LATIN.put(new Character('J'), new Character('\u05d7'));
        HEBREW_TO_LATIN.put(new Character('K'), new Character('\u05dc'));
        HEBREW_TO_LATIN.put(new Character('L'), new Character('\u05da'));
        HEBREW_TO_LATIN.put(new Character('Z'), new Character('\u05d6'));
        HEBREW_TO_LATIN.put(new Character('X'), new Character('\u05e1'));
        HEBREW_TO_LATIN.put(new Character('C'), new Character('\u05d1'));
        HEBREW_TO_LATIN.put(new Character('V'), new Character('\u05d4'));
        HEBREW_TO_LATIN.put(new Character('B'), new Character('\u05e0'));
        HEBREW_TO_LATIN.put(new Character('N'), new Character('\u05de'));
        HEBREW_TO_LATIN.put(new Character('M'), new Character('\u05e6'));
    }

    /**
     * Soft clear and auto clear are both turned on only when the application property soft_clear
     * is exactly "true". A missing property or any other value turns both off.
     */
    public HebrewTextField(int constraints) {
        super(constraints);
        // Read the soft_clear application property
        String softClear = Application.getProperty("soft_clear");
        boolean disable;
        if ((softClear != null) && ("true".equals(softClear))) {
            disable = true;
        } else {
            disable = false;
        }
        setSoftClear(disable);
        // Make this match the current soft_clear setting
        setAutoClear(disable);
    }

    /**
     * Ignores the inverse argument and resolves against the command from setTarget.
     */
    protected final Command resolveTarget(Command target, Command inverse) {
        return super.resolveTarget(target, this.target);
    }

    /**
     * When the field sits on a form, the command is removed only if it is one of that form's
     * items, compared by reference; otherwise the call does nothing. Without a form, the removal
     * goes straight to the superclass.
     */
    protected final void removeItem(Command target, Command inverse) {
        Form parent;
        if ((parent = getForm()) != null) {
            // Determine if the target is in this form
            boolean found = false;
            for (int i = 0; i < parent.getItemCount(); i++) {
                if (parent.getCommand(i) == target) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }
        }
        super.removeItem(target, this.target);
    }

    public final void keyPressed(int keyCode) {
        boolean hebrewRange;
        // Get the standard action
        int keyReference = Device.getInstance().getGameAction(keyCode);
        if ((keyReference < 0) && ((keyReference == 2) || (keyReference == 5))) {
            return;
        }
        // Digits are passed through unchanged
        if (!Device.getInstance().isEnabledInput() && !(keyCode >= '0' && keyCode <= '9')) {
            if (isToggleKey(keyCode)) {
                // Switching modes drops any held translated character, so later releases and
                // repeats use their own key codes.
                hebrewMode = !hebrewMode;
                pendingChar = -1;
                // The '@' key, or any toggle key while input is blocked, is consumed here. Other
                // toggle keys also reach the superclass through the fallback.
                if (isInputBlocked() || (keyCode == '@')) {
                    return;
                }
            } else {
                boolean englishRange = (keyCode >= 'a' && keyCode <= 'z') ||
                        (keyCode >= 'A' && keyCode <= 'Z') ||
                        (keyCode == '.') || (keyCode == ',') || (keyCode == '>');
                // The Hebrew range 1488 to 1514 (the same codes as the table's Hebrew keys) and
                // the Latin set both switch on qwerty and special-character input, whether or not
                // the key is then translated.
                if ((1488 <= keyCode && 1514 >= keyCode) || (englishRange)) {
                    setQwerty(true);
                    setSpecialAllowed(true);
                }
                // Translates when exactly one of hebrewMode and englishRange holds. For example,
                // with hebrewMode false, 'a' is Latin, so it is looked up and the field receives
                // the character stored for 'a'. With hebrewMode true, 'a' is passed on as typed,
                // while a Hebrew key is looked up and becomes its Latin letter.
                if (((hebrewMode) && (!englishRange)) ||
                        ((!hebrewMode) && (englishRange))) {
                    hebrewRange = true;
                } else {
                    // Use the literal character
                    hebrewRange = false;
                }
                if (hebrewRange) {
                    Character character = (Character) HEBREW_TO_LATIN.get(new Character((char) keyCode));
                    // Keys that have no table entry fall through to the fallback and are passed on
                    // unchanged.
                    if (character != null) {
                        // Set this pending letter
                        pendingChar = ((char) character);
                        // The translated character goes to the superclass instead of the key code,
                        // and stays in pendingChar for the matching release and repeats.
                        super.keyPressed(pendingChar);
                        return;
                    }
                }
            }
        }
        // Fallback case
        pendingChar = -1;
        // pendingChar has just been reset, so the release and repeats of this key forward its own
        // code, matching what is sent here.
        super.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        // Get the standard action
        int keyReference = Device.getInstance().getGameAction(keyCode);
        if ((keyReference < 0) && ((keyReference == 2) || (keyReference == 5))) {
            return;
        }
        // Sends the held translated character in place of keyCode, so the superclass sees the
        // release of the same character it saw pressed. The value is not cleared here; it stays
        // until the next press resets or replaces it.
        if (pendingChar != -1) {
            super.keyReleased(pendingChar);
            return;
        }
        // Swallows the release of a toggle key while input is blocked, matching keyPressed, which
        // did not pass that press on.
        if ((isInputBlocked()) && (isToggleKey(keyCode))) {
            return;
        }
        super.keyReleased(keyCode);
    }

    public final void keyRepeated(int keyCode) {
        // Get the standard action
        int keyReference = Device.getInstance().getGameAction(keyCode);
        if ((keyReference < 0) && ((keyReference == 2) || (keyReference == 5))) {
            return;
        }
        // Makes the same substitution as keyReleased, so repeats of a translated key keep sending
        // the translated character.
        if (pendingChar != -1) {
            super.keyRepeated(pendingChar);
            return;
        }
        if ((isInputBlocked()) && (isToggleKey(keyCode))) {
            return;
        }
        super.keyRepeated(keyCode);
    }

    protected final boolean isToggleKey(int keyCode) {
        // '@' counts as a toggle key in addition to every key the superclass treats as one.
        if ((keyCode != '@') && !(super.isToggleKey(keyCode))) {
            return false;
        }
        return true;
    }

    /**
     * Stores the command that resolveTarget and removeItem use.
     */
    public final void setTarget(Command target) {
        this.target = target;
    }
}
