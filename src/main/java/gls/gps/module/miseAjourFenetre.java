/*
 * Every second after start opens the GPS on the given port at 4800 baud, this timer task pushes
 * the GPS's latest data to the parent window; if opening fails, it stops at once.
 */
package gls.gps.module;

import java.util.Timer;
import java.util.TimerTask;

/**
 * classe qui va être exécutée à intervallier régulier pour mettre à jour la fenëtre
 */
public class miseAjourFenetre extends TimerTask
{
	fenetre _parent;
	Gps _gps;
	Timer _timer;
	public miseAjourFenetre(fenetre fenetre)
	{
		_parent=fenetre;
		_gps=new Gps();
	}
	
	public void start(String port, boolean csv)
	{
		_timer=new Timer();
		boolean suc=false;
		try
		{
			suc=_gps.start(port,4800,csv);
		}
		catch (Exception e)
		{
		}
		if(suc)
		{
			System.out.println("le port est ouvert, lancement du chrono");
			// The first run comes after one second; a TimerTask can be scheduled only once.
			_timer.schedule(this, 1 * 1000, 1*1000);
		}
		else
		{
			this.stop();
		}
	}

	public void stop()
	{
		_gps.stop();
		
		try{_timer.cancel();}
		catch(NullPointerException ex){;}
	}
	
	@Override
	public void run()
	{
		// Each call also updates the GPS's reliability counter.
		_parent.setDonnee(_gps.getLastValue());
	}
	
}
