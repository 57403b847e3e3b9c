/*
 * Binds alarm messages to rows: the device name, the alarm time reformatted with a weekday name,
 * and up to two labeled readings. The readings come from a JSON device snapshot in the message
 * extras, parsed with Gson. The prefix of the device type id (BYG, BRQ or YKDL) chooses which
 * readings and labels show. For YKDL devices the message title selects an alarm kind through
 * resolveAlarmTitle, which writes the matching reading and circuit itself and returns the label
 * text.
 */
package com.norratra.fire.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.norratra.fire.R;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.WeekdayNames;

public class AlarmInfoAdapter extends BaseQuickAdapter<Msg, BaseViewHolder> {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * The quoted s is literal text and % is not a pattern letter. Formatting therefore yields the
     * date, a literal %s, then the clock time, and String.format later replaces that %s with the
     * weekday name.
     */
    private final SimpleDateFormat dateWeekFormat = new SimpleDateFormat("yyyy-MM-dd %'s' HH:mm:ss", Locale.CHINA);

    private final Gson gson = new Gson();

    public AlarmInfoAdapter(@Nullable List data) {
        super(R.layout.item_alarm_info, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Msg item) {
        convertMsg(helper, item);
    }

    /**
     * The device type id in the extras must be non-null, since it is upper-cased without a check.
     */
    protected void convertMsg(BaseViewHolder helper, Msg<String, MsgDeviceInfo> msg) {
        helper.setText(R.id.deviceName, msg.getExtras().getCustomName());
        String alarmTime = msg.getExtras().getTime();

        // A null, empty or unparsable time is shown as it came (null as empty).
        helper.setText(R.id.time, alarmTime);
        if(alarmTime != null && alarmTime.length() > 0) {
            try {
                Date date = dateFormat.parse(alarmTime);
                alarmTime = dateWeekFormat.format(date);
                // The calendar uses the default time zone, as dateFormat does, so the weekday
                // comes from the same wall-clock date that was parsed.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.setTime(date);
                String weekName = WeekdayNames.getWeekdayName(helper.itemView.getContext(), calendar);
                alarmTime = String.format(Locale.CHINA, alarmTime, weekName);
                helper.setText(R.id.time, alarmTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String deviceJson = msg.getExtras().getAll();
        // This placeholder survives only for YKDL messages whose device JSON is null, empty or
        // parses to null. It then becomes the param1 label.
        String title = "<unknown>";
        String deviceTypeId = msg.getExtras().getDeviceTypeId().toUpperCase();
        // -1 means no circuit. It stays -1 when the extras carry no line or the line is not an
        // integer.
        int line = -1;

        // Blanked first, so a row without device values shows none of the previous message's.
        helper.setText(R.id.param1Val, "").setText(R.id.param2Val, "");
        if(deviceJson != null && deviceJson.length() > 0) {
            Device device = gson.fromJson(deviceJson, Device.class);
            if(device != null) {
                // The prefix checks run on the upper-cased id, so lowercase ids match too. For gas
                // devices param2Val is still written, but the label pass below hides it.
                if(deviceTypeId.startsWith("BYG") || deviceTypeId.startsWith("BRQ")) {
                    helper.setText(R.id.param1Val, device.getConcentration())
                            .setText(R.id.param2Val, device.getDeviceStatusValue());
                }else if(deviceTypeId.startsWith("YKDL")) {
                    if(msg.getExtras().getLine() != null) {
                        try {
                            line = Integer.parseInt(msg.getExtras().getLine());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // resolveAlarmTitle writes param1Val and param2Val on the row itself and only
                    // returns the label text.
                    title = resolveAlarmTitle(helper, msg.getMsgTitle(), line, device);
                }
            }
        }

        // Labels are set in a second pass from the prefix alone, so they apply even when no
        // snapshot was parsed. setVisible(false) makes a view invisible but keeps its space.
        if(deviceTypeId.startsWith("BYG")) {
            helper.setText(R.id.param1, R.string.smoke_concentration)
                    .setVisible(R.id.param2, true)
                    .setText(R.id.param2, R.string.power_quantity)
                    .setVisible(R.id.param2Val, true);
        }else if(deviceTypeId.startsWith("BRQ")) {
            helper.setText(R.id.param1, R.string.combustible_gas_concentration)
                    .setVisible(R.id.param2, false)
                    .setVisible(R.id.param2Val, false);
        }else if(deviceTypeId.startsWith("YKDL")) {
            boolean validCircuit = line > -1 && line < 4;
            helper.setText(R.id.param1, title)
                    .setVisible(R.id.param2, validCircuit)
                    .setText(R.id.param2, R.string.circuit)
                    .setVisible(R.id.param2Val, validCircuit);
        }

    }

    @NonNull
    private String resolveAlarmTitle(BaseViewHolder helper, String alarmType, int line, Device device) {
        // A switch on a null String throws NullPointerException, so null is turned into an unknown
        // kind.
        if (alarmType == null) alarmType = "";
        String title;
        Context context = helper.itemView.getContext();

        boolean validCircuit = line > -1 && line < 4;
        switch (alarmType) {
            case "A_Alarm":
                title = context.getString(R.string.electric_current_alarm);
                if(device.getElectricity() != null) {
                    helper.setText(R.id.param1Val, device.getElectricity());
                    if(validCircuit) {
                        helper.setText(R.id.param2Val, context.getString(R.string.which_circuit, line));
                    }
                }
                break;
            case "HV_Alarm":
                title = context.getString(R.string.high_voltage_alarm);
                if(device.getVoltage() != null) {
                    helper.setText(R.id.param1Val, device.getVoltage());
                    if(validCircuit) {
                        helper.setText(R.id.param2Val, context.getString(R.string.which_circuit, line));
                    }
                }
                break;
            case "LV_Alarm":
                title = context.getString(R.string.low_voltage_alarm);
                if(device.getVoltage() != null) {
                    helper.setText(R.id.param1Val, device.getVoltage());
                    if(validCircuit) {
                        helper.setText(R.id.param2Val, context.getString(R.string.which_circuit, line));
                    }
                }
                break;
            case "Leaky_Alarm":
                title = context.getString(R.string.leak_electric_alarm);
                if(device.getElectricLeakage() != null) {
                    helper.setText(R.id.param1Val, device.getElectricLeakage());
                    if(validCircuit) {
                        helper.setText(R.id.param2Val, context.getString(R.string.which_circuit, line));
                    }
                }
                break;
            case "HT_Alarm":
                title = context.getString(R.string.high_temperature_alarm);
                if(device.getTemperature() != null) {
                    helper.setText(R.id.param1Val, device.getTemperature());
                    if(validCircuit) {
                        helper.setText(R.id.param2Val, context.getString(R.string.which_circuit, line));
                    }
                }
                break;
            // The plain "Alarm" kind is labeled with the smoke-concentration text and shows the
            // concentration reading.
            case "Alarm":
                title = context.getString(R.string.smoke_concentration);
                if(device.getConcentration() != null) {
                    helper.setText(R.id.param1Val, device.getConcentration());
                    if(validCircuit) {
                        helper.setText(R.id.param2Val, context.getString(R.string.which_circuit, line));
                    }
                }
                break;
            default:
                title = context.getString(R.string.unknown_alarm);
        }
        return title;
    }
}
