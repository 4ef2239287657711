package melratec.rusdk.ruinput;

import android.util.Log;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the discovered axis and button tables for one joystick; the arrays stay null until a
 * joystick is first found and are nulled again when it disappears.
 */
public class RuInputGamepad {

        /**
         * Is a gamepad available?
         */
        public boolean m_bGamepadAvailable = false;

        /**
         * Are the required gamepad methods available? We may be on an
         * older device
         */
        public boolean m_bInterfaceAvailable = false;

        /**
         * Available axis information for the gamepad
         */
        public int[] m_gamepadAxisIndices = null;
        /**
         * Parallel to m_gamepadAxisIndices: entry i holds the min and max reported for the axis at
         * index i.
         */
        public float[] m_gamepadAxisMinVals = null;
        public float[] m_gamepadAxisMaxVals = null;

        /**
         * Available gamepad buttons
         */
        public int[] m_gamepadButtonIndices = null;

        /**
         * Construct the gamepad interface. If the interface is not available, then
         * the m_bInterfaceAvailable variable will be set to false. If false, then
         * the rest of the gamepad module should be ignored. Hence, this class
         * will always be safe to initialize.
         * 
         */
        public RuInputGamepad() {
                // Defaults
                m_bGamepadAvailable = false;
                m_bInterfaceAvailable = false;

                // See if we have a method that is only available on newer API levels
                try {
                        // Reflection keeps this class loadable on API levels without the newer
                        // KeyEvent method; the later calls to keyCodeToString rely on this check.
                        if (KeyEvent.class.getMethod("keyCodeToString", int.class) != null)
                                m_bInterfaceAvailable = true;
                } catch (NoSuchMethodException e) {
                        m_bInterfaceAvailable = false;
                }
        }
        
        /**
         * To be called when polling gamepad availability is desirable. If a gamepad has been
         * specified, the gamepad information should be discovered. If a gamepad has been
         * removed, then the gamepad information must be freed.
         * @return true if the interface is available and there is a gamepad
         */
        public boolean UpdateGamepadAvailable() {
                InputDevice gamepad = null;
                
                // Without the interface no device lookup is attempted, so the gamepad always reads
                // as absent.
                if(m_bInterfaceAvailable)
                        gamepad = findBySource(InputDevice.SOURCE_JOYSTICK);
                
                /** We have newly acquired the gamepad. Determine capabilities */
                if(!m_bGamepadAvailable && gamepad != null) {
                        // If it is available, discover A LOT
                        // We need button, axes info, etc.
                        String strInfo = "Found joystick: "+gamepad.getName()+"\n";
                        // Discovery runs only on the transition from absent to present, so the
                        // arrays are rebuilt once per connection rather than on every poll.
                        strInfo += discoverJoystickInfo(gamepad);
                        strInfo += "\n";
                        strInfo += discoverGamepadButtons();
                        
                        Log.d("RuInputGamepad", strInfo);
                        
                        m_bGamepadAvailable = true;
                }
                /** We have newly removed the gamepad. Reset the device */
                else if(m_bGamepadAvailable && gamepad == null) {
                        // Clearing the arrays on removal means callers must check
                        // m_bGamepadAvailable before indexing them.
                        m_bGamepadAvailable = false;
                        m_gamepadAxisIndices = null;
                        m_gamepadAxisMinVals = null;
                        m_gamepadAxisMaxVals = null;
                        m_gamepadButtonIndices = null;
                }

                // Default is false
                return m_bGamepadAvailable;
        }
        
        /**
         * Helper function for the Gamepad exploration. Find a InputDevice by the source
         * information
         * 
         * @param source
         *            desired source type (i.e. joystick, keyboard, etc)
         * @return the InputDevice that matches the source type or null if not
         *         found
         */
        public InputDevice findBySource(int source) {
                InputDevice res = null;

                // Devices are rescanned on every call; with several matches the last qualifying
                // one wins.
                int[] deviceIds = InputDevice.getDeviceIds();

                // loop over all devices
                for (int i = 0; i < deviceIds.length; i++) {
                        // A device can disconnect between getDeviceIds and getDevice, in which
                        // case getDevice may return null.
                        InputDevice device = InputDevice.getDevice(deviceIds[i]);
                        if (device == null)
                                continue;

                        // Take the intersection of the source type and our mask
                        int deviceSources = device.getSources();
                        
                        // Drop the class bits, keeping the source type bits
                        deviceSources &= ~InputDevice.SOURCE_CLASS_MASK;
                        
                        // See if it is the device we are looking for
                        if ((deviceSources & source) != 0) {
                                
                                // If we already have a candidate, only replace it
                                // with a device that reports joystick axes
                                if (res != null) {
                                        // Iterate over the motion ranges until we find what
                                        // we are looking for
                                        Iterator<MotionRange> rangeIter = device
                                                        .getMotionRanges().iterator();
                                        // The loop leaves range as the last range examined, so the
                                        // check below must confirm it is a joystick range rather
                                        // than just the final element.
                                        MotionRange range = null;
                                        do {
                                                // if there are no more elements
                                                // finish with the current device
                                                if (!rangeIter.hasNext())
                                                        break;
                                                
                                                range = rangeIter.next();
                                        } while (range.getSource() != InputDevice.SOURCE_JOYSTICK);
                                        
                                        // A later match replaces an earlier one only if it reports
                                        // at least one joystick axis; the first match is taken
                                        // unconditionally.
                                        if(range != null && range.getSource() == InputDevice.SOURCE_JOYSTICK)
                                                res = device;
                                } else {
                                        res = device;
                                }

                        }
                }

                return res;
        }

        /**
         * Discover the number, information, and such on the availabe gamepad axes 
         * @param gamepadDevice Gamepad input device obtained from Android
         */
        public String discoverJoystickInfo(InputDevice gamepadDevice) {
                String strInfo = "";

                // Get all of the motion ranges
                List<MotionRange> ranges = gamepadDevice.getMotionRanges();
                
                // How many axes do we have?
                int numAxes = 0;

                // Print out information about each axis
                strInfo += " Axes:\n";
                Iterator<MotionRange> rangeIter = ranges.iterator();
                while (rangeIter.hasNext()) {
                        MotionRange range = rangeIter.next();

                        strInfo += "\t" + MotionEvent.axisToString(range.getAxis())
                                        + " " + range.getSource() + " " + "("
                                        + range.getMin() + ", " + range.getMax()
                                        + ")\n";
                        
                        // get the number of axes
                        if(range.getSource() == InputDevice.SOURCE_JOYSTICK)
                                numAxes++;
                }

                // Store off the information about the axes
                strInfo += "\tNum found to use " + numAxes + "\n";
                // Two passes are needed because the arrays are sized by the joystick-only count;
                // e.g. 6 ranges with 4 joystick ranges give arrays of length 4.
                m_gamepadAxisIndices = new int[numAxes];
                m_gamepadAxisMinVals = new float[numAxes];
                m_gamepadAxisMaxVals = new float[numAxes];

                // Assign them into the arrays appropriately
                int axisIdx = 0;
                rangeIter = ranges.iterator();
                while (rangeIter.hasNext()) {
                        MotionRange range = rangeIter.next();

                        // This filter must match the counting pass exactly, or axisIdx would
                        // overrun the arrays.
                        if (range.getSource() == InputDevice.SOURCE_JOYSTICK) {
                                m_gamepadAxisIndices[axisIdx] = range.getAxis();
                                m_gamepadAxisMinVals[axisIdx] = range.getMin();
                                m_gamepadAxisMaxVals[axisIdx] = range.getMax();

                                axisIdx++;
                        }
                }

                return strInfo;
        }
        
        public String discoverGamepadButtons() {
                String strInfo = " Buttons:\n";

                // How many buttons do we care about?
                int countButtons = 0;
                // The bound is exclusive, so the code equal to getMaxKeyCode is never checked;
                // deviceHasKey asks whether any attached device has the key, not this gamepad
                // alone.
                for (int i = 0; i < KeyEvent.getMaxKeyCode(); i++)
                        if (KeyCharacterMap.deviceHasKey(i))
                                countButtons++;

                // Allocate the storage
                m_gamepadButtonIndices = new int[countButtons];

                // Collect the information
                int buttonIdx = 0;
                // This loop must use the same test as the counting loop, otherwise buttonIdx would
                // not fit m_gamepadButtonIndices.
                for (int i = 0; i < KeyEvent.getMaxKeyCode(); i++) {
                        // Only write off the ones we care about. That is, the
                        // ones that are found on the current device. If there
                        // is a button you want to always be able to press, add
                        // it here
                        if (KeyCharacterMap.deviceHasKey(i)) {
                                strInfo += "\t" + KeyEvent.keyCodeToString(i)
                                                + "\n";
                                m_gamepadButtonIndices[buttonIdx++] = i;
                        }
                }

                return strInfo;
        }
};
