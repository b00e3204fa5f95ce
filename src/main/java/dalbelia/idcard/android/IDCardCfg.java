/*
 * Screen for choosing one of twenty card-type radio buttons and saving the choice to
 * AndroidWT/idcard.cfg under the storage path from Common.getSDPath. onCreate reads the file
 * through readtxt, parses the leading number with String2Int and checks the matching button. The
 * save button turns the checked button back into its number and writes it through writeCfg as
 * "<number>==##END". Both directions use one mapping: buttons 1-16 stand for 1-16, and buttons
 * 17-20 stand for 1100, 1000, 1003 and 1004. The activity finishes itself in onStop.
 */
package dalbelia.idcard.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torleren.saas.R;
import com.dalbelia.lisence.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class IDCardCfg extends Activity {
	private static final String TAG = "IDCardCfg";
	private Button butclose;
	private Button mbutlog;
	private RadioButton radiobutcardtype1;
	private RadioButton radiobutcardtype2;
	private RadioButton radiobutcardtype3;
	private RadioButton radiobutcardtype4;
	private RadioButton radiobutcardtype5;
	private RadioButton radiobutcardtype6;
	private RadioButton radiobutcardtype7;
	private RadioButton radiobutcardtype8;
	private RadioButton radiobutcardtype9;
	private RadioButton radiobutcardtype10;
	private RadioButton radiobutcardtype11;
	private RadioButton radiobutcardtype12;
	private RadioButton radiobutcardtype13;
	private RadioButton radiobutcardtype14;
	private RadioButton radiobutcardtype15;
	private RadioButton radiobutcardtype16;
	private RadioButton radiobutcardtype17;
	private RadioButton radiobutcardtype18;
	private RadioButton radiobutcardtype19;
	private RadioButton radiobutcardtype20;
	private Button returnbutlog;
    /**
     * Builds the full-screen layout, binds the radio buttons, restores the saved choice and wires
     * the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, or Android throws;
		// the fullscreen flag hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
    	setContentView(R.layout.idcardcfg);
    	radiobutcardtype1=(RadioButton)findViewById(R.id.radiobutcardtype1);
    	radiobutcardtype2=(RadioButton)findViewById(R.id.radiobutcardtype2);    	
    	radiobutcardtype3=(RadioButton)findViewById(R.id.radiobutcardtype3);
    	radiobutcardtype4=(RadioButton)findViewById(R.id.radiobutcardtype4);
    	radiobutcardtype5=(RadioButton)findViewById(R.id.radiobutcardtype5);
    	radiobutcardtype6=(RadioButton)findViewById(R.id.radiobutcardtype6);
    	radiobutcardtype7=(RadioButton)findViewById(R.id.radiobutcardtype7);
    	radiobutcardtype8=(RadioButton)findViewById(R.id.radiobutcardtype8);
    	radiobutcardtype9=(RadioButton)findViewById(R.id.radiobutcardtype9);
    	radiobutcardtype10=(RadioButton)findViewById(R.id.radiobutcardtype10);
    	radiobutcardtype11=(RadioButton)findViewById(R.id.radiobutcardtype11);
    	radiobutcardtype12=(RadioButton)findViewById(R.id.radiobutcardtype12);    	
    	radiobutcardtype13=(RadioButton)findViewById(R.id.radiobutcardtype13);
    	radiobutcardtype14=(RadioButton)findViewById(R.id.radiobutcardtype14);    	
    	radiobutcardtype15=(RadioButton)findViewById(R.id.radiobutcardtype15);
    	radiobutcardtype16=(RadioButton)findViewById(R.id.radiobutcardtype16);
    	radiobutcardtype17=(RadioButton)findViewById(R.id.radiobutcardtype17);
    	radiobutcardtype18=(RadioButton)findViewById(R.id.radiobutcardtype18);    	
    	radiobutcardtype19=(RadioButton)findViewById(R.id.radiobutcardtype19);
    	radiobutcardtype20=(RadioButton)findViewById(R.id.radiobutcardtype20);
    	
    	
    	
    	// Starts empty so that a failed or missing read still leaves a string to split; exceptions
    	// from readtxt are only printed.
    	String cfg = "";
    	try {
			cfg = readtxt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	// A saved "5==##END" splits into ["5", "END"], giving 5. Text without the separator gives
    	// a single element, so nMainID stays 0.
    	String[] cfgs = cfg.split("==##");
    	int nMainID=0;
    	
    	if(cfgs!=null&&cfgs.length>=2)
    	{
    		nMainID=String2Int(cfgs[0]);
    	}
    	
    	// Only the button whose number equals nMainID is checked. A value of 0, or an unmapped
    	// number such as 17, leaves every button unchecked.
    	if(nMainID==1)
    	{
        	radiobutcardtype1.setChecked(true);
    	}
    	if(nMainID==2)
    	{
        	radiobutcardtype2.setChecked(true);
    	}
    	if(nMainID==3)
    	{
        	radiobutcardtype3.setChecked(true);
    	}
    	if(nMainID==4)
    	{
        	radiobutcardtype4.setChecked(true);
    	}
    	if(nMainID==5)
    	{
        	radiobutcardtype5.setChecked(true);
    	}
    	if(nMainID==6)
    	{
    		radiobutcardtype6.setChecked(true);
    	}
    	if(nMainID==7)
    	{
    		radiobutcardtype7.setChecked(true);
    	}
    	if(nMainID==8)
    	{
    		radiobutcardtype8.setChecked(true);
    	}
    	if(nMainID==9)
    	{
    		radiobutcardtype9.setChecked(true);
    	}
    	if(nMainID==10)
    	{
    		radiobutcardtype10.setChecked(true);
    	}
    	if(nMainID==11)
    	{
    		radiobutcardtype11.setChecked(true);    	
    	}
    	if(nMainID==12)
    	{
    		radiobutcardtype12.setChecked(true);    		
    	}
    	if(nMainID==13)
    	{
    		radiobutcardtype13.setChecked(true);    		
    	}
    	if(nMainID==14)
    	{
    		radiobutcardtype14.setChecked(true);    		
    	}
    	if(nMainID==15)
    	{
    		radiobutcardtype15.setChecked(true);    		
    	}
    	if(nMainID==16)
    	{
    		radiobutcardtype16.setChecked(true);    		
    	}
    	if(nMainID==1100)
    	{
    		radiobutcardtype17.setChecked(true);    		
    	}
    	if(nMainID==1000)
    	{
    		radiobutcardtype18.setChecked(true);    		
    	}
    	if(nMainID==1003)
    	{
    		radiobutcardtype19.setChecked(true);    		
    	}
    	if(nMainID==1004)
    	{
    		radiobutcardtype20.setChecked(true);    		
    	}
    	
        mbutlog=(Button) this.findViewById(R.id.mbutlog);
        mbutlog.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				// Checks the buttons in order 1 to 20 and keeps the first checked one. With none
				// checked the value stays empty, the saved text is "==##END", and onCreate reads
				// that back as 0.
				String strtypeselected = "";
		    	if(radiobutcardtype1.isChecked())
		    	{
		    		strtypeselected = "1";
		    	}
		    	else if(radiobutcardtype2.isChecked())
		    	{
		    		strtypeselected = "2";
		    	}
		    	else if(radiobutcardtype3.isChecked())
		    	{
		    		strtypeselected = "3";
		    	}
		    	else if(radiobutcardtype4.isChecked())
		    	{
		    		strtypeselected = "4";
		    	}
		    	else if(radiobutcardtype5.isChecked())
		    	{
		    		strtypeselected = "5";
		    	}
		    	else if(radiobutcardtype6.isChecked())
		    	{
		    		strtypeselected = "6";
		    	}
		    	else if(radiobutcardtype7.isChecked())
		    	{
		    		strtypeselected = "7";
		    	}
		    	else if(radiobutcardtype8.isChecked())
		    	{
		    		strtypeselected = "8";
		    	}
		    	else if(radiobutcardtype9.isChecked())
		    	{
		    		strtypeselected = "9";
		    	}
		    	else if(radiobutcardtype10.isChecked())
		    	{
		    		strtypeselected = "10";
		    	}
		    	else if(radiobutcardtype11.isChecked())
		    	{
					strtypeselected = "11";
		    	}
		    	else if(radiobutcardtype12.isChecked())
		    	{
		    		strtypeselected="12";
		    	}
		    	else if(radiobutcardtype13.isChecked())
		    	{
		    		strtypeselected="13";
		    	}
		    	else if(radiobutcardtype14.isChecked())
		    	{
		    		strtypeselected="14";
		    	}
		    	else if(radiobutcardtype15.isChecked())
		    	{
		    		strtypeselected="15";
		    	}
		    	else if(radiobutcardtype16.isChecked())
		    	{
		    		strtypeselected="16";
		    	}
		    	else if(radiobutcardtype17.isChecked())
		    	{
		    		strtypeselected="1100";
		    	}
		    	else if(radiobutcardtype18.isChecked())
		    	{
		    		strtypeselected="1000";
		    	}
		    	else if(radiobutcardtype19.isChecked())
		    	{
		    		strtypeselected="1003";
		    	}
		    	else if(radiobutcardtype20.isChecked())
		    	{
		    		strtypeselected="1004";
		    	}
				// Builds the same format that onCreate parses; for example, button 17 checked
				// gives "1100==##END".
				String cfg = "";
				cfg = cfg + strtypeselected + "==##";
				cfg = cfg + "END";
				try {
					// writeCfg returns false only when no storage path is available. An
					// IOException from creating or writing the file goes to the catch and shows
					// the same failure toast (设置失败, setting failed); success shows 设置成功.
					boolean saved = writeCfg(cfg);
					if(saved)
					{
						Toast.makeText(IDCardCfg.this.getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
					}
					else
						Toast.makeText(IDCardCfg.this.getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();;						
				} catch (IOException e) {
					Toast.makeText(IDCardCfg.this.getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
				}
			}
        });
        returnbutlog=(Button) this.findViewById(R.id.returnbutlog);
        returnbutlog.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
			}   	
        });
        
        // Closing finishes the activity without saving.
        butclose = (Button) this.findViewById(R.id.butclose);
		butclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IDCardCfg.this.finish();
			}
		});
    }
    
    /**
     * Replaces idcard.cfg with str encoded as UTF-8, creating the AndroidWT directory first if
     * needed. When Common reports no storage path it returns false and touches no file; otherwise
     * it returns true or throws IOException.
     */
    public boolean writeCfg(String str) throws IOException {        
    	boolean fleg=true;
    	Common common=new Common();
    	String sdPath=common.getSDPath();
    	if(sdPath==null||sdPath.equals(""))
    	{
    		return false;
    	}
    	sdPath=sdPath+"/AndroidWT";
        StringBuffer sb = new StringBuffer();
        File dir = new File(sdPath);
        // The result of mkdirs is not checked; if the directory cannot be made, createNewFile
        // below throws IOException.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File cfgFile = new File(sdPath+"/idcard.cfg");
        // Deleting and recreating the file means the append-mode stream below starts on an empty
        // file, so each save overwrites the old one and does not add to it.
        if (cfgFile.exists()) {
        	cfgFile.delete();
        }
        cfgFile.createNewFile();
        FileOutputStream out = new FileOutputStream(cfgFile, true);
        // The loop runs once, so str is written exactly once.
        for (int i = 0; i < 1; i++) {
            sb.append(str);
            out.write(sb.toString().getBytes("utf-8"));
        }
        out.close();
 
        return fleg;
    }
    
	/**
	 * Returns 0 for null, empty or non-numeric text such as "END" or "12a", printing the parse
	 * error; onCreate treats 0 as no selection.
	 */
	public int String2Int(String stri){//字符串转换成整型
		int nRet = 0;
		if(stri!=null&&!stri.equals(""))
		{
			try {
				nRet = Integer.parseInt(stri);
			}catch (Exception e) {
			    e.printStackTrace();
			}
		}

		return nRet;
	}
	
    /**
     * Returns the file's lines joined with the line breaks removed, or "" when there is no storage
     * path or no file; read errors propagate as IOException.
     */
    public String readtxt() throws IOException {        
    	String str = "";
    	Common common=new Common();
    	String sdPath=common.getSDPath();
    	if(sdPath==null||sdPath.equals(""))
    	{
    		return str;
    	}
    	String path= sdPath+"/AndroidWT/idcard.cfg";
    	File file=new File(path);
		if (file.exists()) {
			FileReader fileReader = new FileReader(path);
			BufferedReader br = new BufferedReader(fileReader);
			String line = br.readLine();
			while(line!=null){
				// Joining without a separator means "5==##" and "END" on separate lines still
				// parse as "5==##END".
				str+=line;
				line = br.readLine();
			}
		    br.close();
			fileReader.close();
		}

        return str;
    }
    
    /**
     * Finishing on stop destroys the screen once it leaves the foreground, so opening it again
     * runs onCreate and re-reads the file.
     */
    @Override 
    protected void onStop() {
    	super.onStop();
    	finish();
    	
    }
    
    /**
     * Android calls this in place of recreating the activity only for the configuration changes
     * the manifest declares for it.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	int orientatin= getResources().getConfiguration().orientation;
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
    	} else {
    	}
    }
}
